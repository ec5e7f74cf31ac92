package net.renrira.secmail.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.renrira.secmail.R;
import net.renrira.secmail.avatar.ContactPhotoLoader;
import net.renrira.secmail.helper.ContactsManager;
import net.renrira.secmail.helper.InputSanitizer;
import net.renrira.secmail.provider.ContactsProvider;
import net.renrira.secmail.view.SideBar;

/**
 * 联系人选择: 按拼音首字母分组的联系人列表, 可搜索, 侧边字母条跳转, 多选. "完成" 把所选联系人
 * 交回写邮件界面(MessageCompose.EXTRA_CONTACT_EMAILS / EXTRA_CONTACT_NAMES).
 */
public class ContactListActivity extends Activity {
    ContactListAdapter adapter;
    final Set<ContactsManager.Contact> selectedContacts = new HashSet<ContactsManager.Contact>();
    ContactPhotoLoader contactPhotoLoader;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    String searchText;
    ListView listView;

    private final List<ContactsManager.Contact> contacts = new ArrayList<ContactsManager.Contact>();
    /** each contact's name in pinyin, without spaces and in lower case, as the search matches it */
    private final Map<ContactsManager.Contact, String> spelledNames =
            new IdentityHashMap<ContactsManager.Contact, String>();
    private SideBar sideBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        setTitle(R.string.title_activity_contact_list);
        contactPhotoLoader = new ContactPhotoLoader(this);
        listView = (ListView) findViewById(R.id.contact_list);
        adapter = new ContactListAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ContactItemClickListener(this));
        sideBar = (SideBar) findViewById(R.id.sidebar);
        sideBar.setAlphaDialog((TextView) findViewById(R.id.alpha_dialog));
        sideBar.setOnSectionListener(new SectionScrollListener(this));
        ((EditText) findViewById(R.id.search_edit)).addTextChangedListener(new ContactSearchWatcher(this));
        loadContacts();
        onSearchTextChanged(this, null);
    }

    /**
     * Every stored contact, under the first letter of its name's pinyin ("#" for other names).
     */
    private void loadContacts() {
        Cursor cursor = getContentResolver().query(ContactsProvider.CONTENT_URI, ContactsProvider.DEFAULT_PROJECTION,
                null, null, null);
        if (cursor == null) {
            return;
        }
        InputSanitizer pinyin = InputSanitizer.getInstance();
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(1);
                String email = cursor.getString(2);
                ContactsManager.Contact contact = new ContactsManager.Contact(name != null ? name : email, email,
                        cursor.getString(3));
                String spelled = contact.name != null && contact.name.length() > 0
                        ? pinyin.toPinyin(contact.name) : "";
                String letter = spelled.trim();
                letter = letter.length() > 0 ? letter.substring(0, 1).toUpperCase(Locale.US) : "#";
                contact.setSection(letter.matches("[A-Z]") ? letter : "#");
                contacts.add(contact);
                spelledNames.put(contact, spelled.replace(" ", "").toLowerCase(Locale.US));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Shows the contacts whose name or address holds the text (or whose name's pinyin starts with
     * it), all of them for an empty text, sorted by section, and their sections on the side bar.
     */
    static void onSearchTextChanged(ContactListActivity activity, String text) {
        String query = text == null ? "" : text.trim().toLowerCase(Locale.US);
        List<ContactsManager.Contact> shown = new ArrayList<ContactsManager.Contact>();
        Set<String> sections = new HashSet<String>();
        for (ContactsManager.Contact contact : activity.contacts) {
            if (query.length() == 0
                    || (contact.name != null && (contact.name.toLowerCase(Locale.US).contains(query)
                            || activity.spelledNames.get(contact).startsWith(query)))
                    || (contact.email != null && contact.email.toLowerCase(Locale.US).contains(query))) {
                shown.add(contact);
                sections.add(contact.getSection());
            }
        }
        Collections.sort(shown, new ContactComparator(activity));
        List<String> sorted = new ArrayList<String>(sections);
        Collections.sort(sorted, new SectionComparator(activity));
        activity.sideBar.setSections(sorted.toArray(new String[sorted.size()]));
        activity.adapter.setContacts(shown);
    }

    /**
     * The title counts the chosen contacts; "done" shows once there is one.
     */
    void updateSelection() {
        setTitle(getString(R.string.title_activity_contact_list) + " (" + selectedContacts.size() + ")");
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_list_combined, menu);
        menu.findItem(R.id.action_done).setVisible(!selectedContacts.isEmpty());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            setResult(RESULT_OK, createResult(selectedContacts));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The result both contact pickers give back: the addresses and names of the chosen contacts.
     */
    static Intent createResult(Set<ContactsManager.Contact> chosen) {
        ArrayList<String> emails = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        for (ContactsManager.Contact contact : chosen) {
            emails.add(contact.email);
            names.add(contact.name);
        }
        Intent result = new Intent();
        result.putStringArrayListExtra(MessageCompose.EXTRA_CONTACT_EMAILS, emails);
        result.putStringArrayListExtra(MessageCompose.EXTRA_CONTACT_NAMES, names);
        return result;
    }
}
