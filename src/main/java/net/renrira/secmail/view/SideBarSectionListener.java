/*
 * Scrolls the contact list to the first contact of the section picked on the sidebar, matched by
 * first character; an unknown section leaves the list where it is.
 */
package net.renrira.secmail.view;

final class SideBarSectionListener implements OnStringResultListener {

	final ContactListView contactListView;

	SideBarSectionListener(ContactListView listView) {
		super();
		contactListView = listView;
	}

	@Override
	public final void onResult(String s) {
		int i = contactListView.adapter.getPositionForSection(s.charAt(0));
		if (i != -1) {
			contactListView.contactList.setSelection(i);
		}
	}
}
