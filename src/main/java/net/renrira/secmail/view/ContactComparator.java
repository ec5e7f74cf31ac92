/*
 * Orders contacts by section: "@" comes first, "#" comes last, and any other sections use plain
 * string order. Contacts with equal sections compare as 0, and the stable Collections.sort then
 * keeps their incoming order.
 */
package net.renrira.secmail.view;

import java.util.Comparator;

import net.renrira.secmail.helper.ContactsManager;

public final class ContactComparator implements Comparator {
	final ContactListView contactListView;

	public ContactComparator(ContactListView listView) {
		super();
		contactListView = listView;
	}


	@Override
	public final int compare(Object obj, Object obj1) {
		return compareContacts((ContactsManager.Contact) obj,
				(ContactsManager.Contact) obj1);
	}

	private static int compareContacts(ContactsManager.Contact contact,
			ContactsManager.Contact contact1) {
		// Example: "B" against "#" gives -1; "#" against "A" gives 1; "A" against "C" gives the
		// negative result of compareTo.
		return contact.getSection().equals(contact1.getSection()) ? 0
				: !contact.getSection().equals("@")
				&& !contact1.getSection().equals("#") ? !contact.getSection()
				.equals("#") && !contact1.getSection().equals("@") ? contact
				.getSection().compareTo(contact1.getSection()) : 1 : -1;
	}
}
