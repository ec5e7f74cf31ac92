package net.renrira.secmail.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.renrira.secmail.R;
import net.renrira.secmail.helper.ContactsManager;
import net.renrira.secmail.provider.ContactsProvider;
import net.renrira.secmail.view.ContactListView;

/**
 * 联系人选择, 分两页: 常用联系人(本应用的联系人库)和蓝信联系人(合作应用的联系人). "完成" 把两页
 * 所选联系人交回写邮件界面, 与 ContactListActivity 的结果相同.
 */
public class ContactListCombinedActivity extends Activity {
    /** columns 1..3 are read as name, email, photo uri */
    static final String[] CONTACT_PROJECTION = ContactsProvider.DEFAULT_PROJECTION;
    /** the partner app's contacts (same columns); nothing answers it when that app is missing */
    static final Uri SECONDARY_CONTENT_URI = Uri.parse("content://lanxin.contacts/contacts");

    ConversationPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list_combined);
        setTitle(R.string.title_activity_contact_list_combined);
        List<ContactListView> views = new ArrayList<ContactListView>();
        views.add(new ContactListView(this));
        views.add(new ContactListView(this));
        pagerAdapter = new ConversationPagerAdapter(this, views);
        List<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.pager_title_frequent_contacts));
        titles.add(getString(R.string.pager_title_lanxin_contacts));
        pagerAdapter.titles = titles;
        List<Integer> tabIds = new ArrayList<Integer>();
        tabIds.add(ConversationPagerAdapter.FIRST_TAB);
        tabIds.add(ConversationPagerAdapter.SECOND_TAB);
        pagerAdapter.tabIds = tabIds;
        ((ViewPager) findViewById(R.id.pager)).setAdapter(pagerAdapter);
        getLoaderManager().initLoader(ConversationPagerAdapter.FIRST_TAB, null, new ContactLoaderCallbacks(this, 0));
        getLoaderManager().initLoader(ConversationPagerAdapter.SECOND_TAB, null, new ContactLoaderCallbacks(this, 1));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_list_combined, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            Set<ContactsManager.Contact> chosen = new HashSet<ContactsManager.Contact>();
            for (Object view : pagerAdapter.views) {
                chosen.addAll(((ContactListView) view).getSelectedContacts());
            }
            setResult(RESULT_OK, ContactListActivity.createResult(chosen));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
