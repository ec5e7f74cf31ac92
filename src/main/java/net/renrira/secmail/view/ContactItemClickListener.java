/*
 * Toggles a tapped contact row's checkbox and keeps the list view's selected set in step. A row
 * that was unchecked adds its contact, and one that was checked removes it.
 */
package net.renrira.secmail.view;

import android.view.View;
import android.widget.AdapterView;

import net.renrira.secmail.helper.ContactsManager;

final class ContactItemClickListener implements AdapterView.OnItemClickListener {

	final ContactListView contactListView;

	ContactItemClickListener(ContactListView listView) {
		super();
		contactListView = listView;
	}

	@Override
	public final void onItemClick(AdapterView adapterview, View view, int i,
			long l) {
		ContactViewHolder contactviewholder = (ContactViewHolder) view.getTag();
		// The state before the toggle decides between add and remove, so box and set change
		// together.
		boolean flag = contactviewholder.checkBox.isChecked();
		contactviewholder.checkBox.setChecked(!flag);
		ContactsManager.Contact contact = (ContactsManager.Contact) contactListView.adapter
				.getItem(i);
		if (!flag) {
			contactListView.selectedContacts.add(contact);
		} else {
			contactListView.selectedContacts.remove(contact);
		}
	}
}
