/*
 * Supplies contact rows to the list view. Each row is inflated once with a holder of its subviews,
 * then rebound for every position with name, email, a photo loaded through a callback, a section
 * header, and a checkbox that mirrors the owning view's selection set. Section lookups compare the
 * first character of each contact's section. The header logic and sidebar jumps therefore expect
 * each section to be contiguous. The owning view sorts the list before calling setContacts.
 */
package net.renrira.secmail.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.renrira.secmail.store.Address;
import net.renrira.secmail.avatar.ContactPhotoLoader;
import net.renrira.secmail.helper.ContactsManager;

final class ContactAdapter extends BaseAdapter implements SectionIndexer {

	private LayoutInflater inflater;
	private List contacts;
	final ContactListView contactListView;

	public ContactAdapter(ContactListView listView, android.content.Context context) {
		super();
		contacts = new ArrayList();
		contactListView = listView;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * create contact item view
	 */
	private View createView(ViewGroup viewgroup) {
		View view = inflater.inflate(net.renrira.secmail.R.layout.contact_list_item,
				viewgroup, false);
		// The holder is also the photo callback and the image drawer, so each row gets its own.
		ContactViewHolder contactviewholder = new ContactViewHolder(contactListView);
		contactviewholder.nameView = (TextView) view
				.findViewById(net.renrira.secmail.R.id.contact_name);
		contactviewholder.emailView = (TextView) view
				.findViewById(net.renrira.secmail.R.id.contact_email);
		contactviewholder.catalogView = (TextView) view
				.findViewById(net.renrira.secmail.R.id.catalog);
		contactviewholder.photoView = (ContactImageView) view
				.findViewById(net.renrira.secmail.R.id.contact_image);
		contactviewholder.photoView.setOnContactDrawListener(contactviewholder);
		contactviewholder.containerView = (RelativeLayout) view
				.findViewById(net.renrira.secmail.R.id.contact_container);
		contactviewholder.checkBox = (CheckBox) view
				.findViewById(net.renrira.secmail.R.id.contact_checked);
		// The tag lets bindView and the item click listener reach these subviews again without new
		// lookups.
		view.setTag(contactviewholder);
		return view;
	}

	/**
	 * Bind Contact To Item View
	 */
	private void bindView(View view, int i) {
		ContactViewHolder contactviewholder = (ContactViewHolder) view.getTag();
		ContactsManager.Contact contact = (ContactsManager.Contact) contacts
				.get(i);
		contactviewholder.nameView.setText(contact.name);
		contactviewholder.emailView.setText(contact.email);
		Address address = new Address(contact.email, contact.name, true);
		ContactPhotoLoader contactphotoloader = contactListView.imageLoader;
		ContactImageView contactimageview = contactviewholder.photoView;
		String uid = contact.uid;
		// The photo arrives later through the holder's onAvatarLoaded, which stores the bitmap and
		// redraws the image view.
		contactphotoloader.load(address, contactviewholder);
		// The header shows only on the first contact of its section. Example: sorted sections A,
		// A, B show headers at positions 0 and 2 and hide it at 1.
		if (i == getPositionForSection(getSectionForPosition(i))) {
			contactviewholder.catalogView.setVisibility(View.VISIBLE);
		} else {
			contactviewholder.catalogView.setVisibility(View.GONE);
		}
		contactviewholder.catalogView.setText(contact.getSection());
		// Rows are recycled, so the check state must be reset from the selection set each time.
		// Otherwise a reused row would keep the previous contact's tick.
		if (contactListView.selectedContacts.contains(contact)) {
			contactviewholder.checkBox.setChecked(true);
		} else {
			contactviewholder.checkBox.setChecked(false);
		}
	}

	/**
	 * The adapter keeps this list object itself and redraws at once; callers should pass a list
	 * already grouped by section.
	 */
	public final void setContacts(java.util.List list) {
		contacts = list;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return contacts.size();
	}

	/**
	 * get contact item by position
	 */
	@Override
	public final Object getItem(int index) {
		return contacts.get(index);
	}

	@Override
	public final long getItemId(int i) {
		return i;
	}

	/**
	 * get position for section
	 */
	@Override
	public final int getPositionForSection(int i) {
		// Linear scan for the first contact whose upper-cased section starts with the given
		// character code. It returns -1 when none matches, which the sidebar listener checks for.
		int j = 0;
		do {
			if (j >= getCount())
				return -1;
			if (((ContactsManager.Contact) contacts.get(j)).getSection()
					.toUpperCase(Locale.US).charAt(0) == i)
				return j;
			j++;
		} while (true);
	}

	@Override
	public final int getSectionForPosition(int position) {
		// The section's first character serves as the section index. For example, section "B"
		// yields the code of 'B', which getPositionForSection maps back to the first "B" contact.
		return ((ContactsManager.Contact) contacts.get(position)).getSection()
				.charAt(0);
	}

	@Override
	public final Object[] getSections() {
		return null;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A non-null convertView already carries a holder from createView, so only binding is
		// needed.
		if (view == null) {
			view = createView(parent);
		}
		bindView(view, position);
		return view;
	}

}
