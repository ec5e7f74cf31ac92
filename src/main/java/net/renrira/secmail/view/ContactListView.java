/*
 * A contact picker view that reads contacts from a cursor and files each under a section. It sorts
 * them into section groups and shows them through ContactAdapter, with a sidebar of the sections
 * present. Tapping a sidebar section jumps to that section's first row. Tapping a row toggles it
 * in selectedContacts, which persists across cursor reloads. Only setCursor loads data, and it
 * clears the old contacts before rebuilding sections, order and adapter contents.
 */
package net.renrira.secmail.view;

import android.content.Context;
import android.database.Cursor;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.renrira.secmail.R;
import net.renrira.secmail.avatar.ContactPhotoLoader;
import net.renrira.secmail.helper.ContactsManager;
import net.renrira.secmail.helper.InputSanitizer;
import net.renrira.secmail.helper.Logger;
import net.renrira.secmail.helper.StringUtils;

public final class ContactListView extends FrameLayout {
	private static final int MODE_SECTION = 3;
	private static final int MODE_SEARCH = 2;
	private static final int MODE_DEFAULT = 1;

	private Cursor cursor;
	/**
	 * Shared by every row holder to draw its contact photo.
	 */
	final TextPaint paint = new TextPaint();

	/**
	 * 保存联系人的集合
	 */
	private ArrayList contacts = new ArrayList();
	/**
	 * Membership uses the Contact class's own equals and hashCode; reloading contacts does not
	 * clear it.
	 */
	Set selectedContacts = new HashSet();
	private InputSanitizer pinyinHelper;

	private TextView alphaDialog;
	private SideBar sideBar;
	/**
	 * 联系人排序比较器
	 */
	private ContactComparator contactComparator;
	ListView contactList; // 联系人列表控件
	ContactAdapter adapter; // 联系人列表适配器
	ContactPhotoLoader imageLoader; // 联系人头像加载器

	public ContactListView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_contact_list, this);

		pinyinHelper = InputSanitizer.getInstance();
		contactComparator = new ContactComparator(this);
		contactList = (ListView) findViewById(R.id.contact_list);
		alphaDialog = (TextView) findViewById(R.id.alpha_dialog);

		sideBar = (SideBar) findViewById(R.id.sidebar);
		sideBar.setAlphaDialog(alphaDialog);

		// Sidebar picks are turned into list scroll positions through the adapter's section
		// lookup.
		sideBar.setOnSectionListener(new SideBarSectionListener(this));
		contactList.setOnItemClickListener(new ContactItemClickListener(this));

		adapter = new ContactAdapter(this, context);
		contactList.setAdapter(adapter);
		imageLoader = new ContactPhotoLoader(context); // 联系人头像加载器
	}

	/**
	 * Collects the distinct sections of the given contacts, sorts them with "@" first and "#"
	 * last, and hands them to the sidebar. Example: sections B, #, A, B become A, B, #.
	 */
	private void updateSections(List list) {
		HashSet hashset = new HashSet();
		ContactsManager.Contact contact;
		for (Iterator iterator = list.iterator(); iterator.hasNext(); hashset
				.add(contact.getSection()))
			contact = (ContactsManager.Contact) iterator.next();

		ArrayList arraylist = new ArrayList(hashset);
		Collections.sort(arraylist, new SectionComparator(this));
		String as[] = new String[arraylist.size()];
		sideBar.setSections((String[]) arraylist.toArray(as));
	}

	/**
	 * filter contacts based on query
	 */
	private void filterContacts() {
		List list = new ArrayList();
		String s = null;
		if (!StringUtils.isEmpty(s)) {
			list.clear();
			ContactsManager.Contact contact;
			for (Iterator iterator = contacts.iterator(); iterator.hasNext();) {
				contact = (ContactsManager.Contact) iterator.next();
				String s1 = contact.name;
				if (s1.indexOf(s.toString()) != -1
						|| pinyinHelper.toPinyin(s1).startsWith(s.toString())) {
					list.add(contact);
					Logger.d("TAGD",
							(new StringBuilder("联系人")).append(contact.name)
									.toString());
				}
			}

		} else {
			list = contacts;
		}
		updateSections(list);
		// Sorting must come before setContacts, since the adapter's headers and section jumps
		// assume each section is contiguous.
		Collections.sort(list, contactComparator);
		adapter.setContacts(list);
	}

	/**
	 * add contacts from cursor
	 */
	private void addContactsFromCursor(Cursor cursor2) {
		// A null cursor leaves the contact list empty, and the view then shows no rows.
		if (cursor2 == null)
			return;
		while (cursor2.moveToNext()) {
			// Columns 1, 2 and 3 are passed in that order to the Contact constructor; column 0 is
			// not read.
			String s = cursor2.getString(1);
			String s1 = cursor2.getString(2);
			String s2 = cursor2.getString(3);
			ContactsManager.Contact contact = new ContactsManager.Contact(s, s1,
					s2);
			// The section is the first pinyin letter of the name, in upper case; any other first
			// character goes under "#". A missing or empty name also goes under "#".
			String s4 = s == null ? "" : pinyinHelper.toPinyin(s);
			String s3 = s4.length() > 0 ? s4.substring(0, 1)
					.toUpperCase(Locale.US) : "#";
			// Example: pinyin "li" gives "L"; pinyin "3d" gives "3", which fails the letter test
			// and is filed under "#".
			if (s3.matches("[A-Z]")) {
				contact.setSection(s3.toUpperCase(Locale.US));
			} else {
				contact.setSection("#");
			}
			contacts.add(contact);
		}
	}

	/**
	 * get selected contacts
	 */
	public final Set getSelectedContacts() {
		// Returns the live set, so later taps change what the caller holds.
		return selectedContacts;
	}

	/**
	 * set contacts cursor
	 * 
	 * @param cursor
	 */
	public final void setCursor(Cursor cursor) {
		// A reloaded cursor replaces the contacts read from the last one.
		this.cursor = cursor;
		contacts.clear();
		addContactsFromCursor(cursor);
		// The selection set is kept, so contacts selected before the reload stay checked if they
		// compare equal.
		filterContacts();
	}
}
