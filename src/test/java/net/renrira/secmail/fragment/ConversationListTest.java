package net.renrira.secmail.fragment;

import static net.renrira.secmail.TestUi.findText;
import static net.renrira.secmail.TestUi.dialog;
import static net.renrira.secmail.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jakarta.mail.Flags;
import jakarta.mail.internet.MailDateFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import net.renrira.secmail.Account;
import net.renrira.secmail.R;
import net.renrira.secmail.TestMailServer;
import net.renrira.secmail.activity.ConversationListActivity;

/**
 * The conversation list as AppStart opens it for a saved account on GreenMail: pull to
 * refresh and "load more", and the selected or swiped conversations' actions reaching the server.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ConversationListTest {
    private static final String ALICE = "alice@" + TestMailServer.DOMAIN;
    private static final String BOB = "bob@" + TestMailServer.DOMAIN;

    private TestMailServer server;
    private final List<Account> accounts = new ArrayList<Account>();
    private ActivityController<ConversationListActivity> activity;
    private int delivered;

    @Before
    public void setUp() {
        server = new TestMailServer();
    }

    @After
    public void tearDown() throws Exception {
        if (activity != null) {
            activity.pause().stop().destroy();
        }
        server.stop();
    }

    private GreenMailUser account(String email) {
        GreenMailUser user = server.greenMail.setUser(email, email, TestMailServer.PASSWORD);
        accounts.add(server.account(email));
        return user;
    }

    /** A mail sent a minute after the one delivered before (a reply is the newest of its thread). */
    private void deliver(GreenMailUser to, String subject, String headers) throws Exception {
        TestMailServer.deliver(to, "From: Bob <" + BOB + ">\r\nTo: " + to.getEmail() + "\r\nSubject: " + subject
                + "\r\nDate: " + new MailDateFormat().format(new Date(System.currentTimeMillis() - 3600000
                        + 60000 * delivered++)) + "\r\n" + headers + "\r\ntext of " + subject + "\r\n");
    }

    /** The list as AppStart opens it, once its folder search is set. */
    private ConversationListFragment open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationListActivity.class);
        intent.putExtra(ConversationListActivity.STARTUP_EXTRA, true);
        activity = Robolectric.buildActivity(ConversationListActivity.class, intent).setup();
        waitFor(() -> list() != null && list().initialized);
        return list();
    }

    private ConversationListFragment list() {
        return (ConversationListFragment) activity.get().getFragmentManager()
                .findFragmentById(R.id.conversation_list_container);
    }

    /** The new-mail notice once it shows this text. */
    private void awaitNotice(String text) throws Exception {
        TextView notice = (TextView) list().getView().findViewById(R.id.tv_checkmail_toast);
        waitFor("the notice " + text, () -> text.equals(notice.getText().toString()) && notice.isShown());
    }

    /** The mail of a server folder by subject, with the flags it has there (" seen", " star"). */
    private List<String> onServer(String email, String folderName) throws Exception {
        MailFolder folder = server.greenMail.getManagers().getImapHostManager()
                .getFolder(server.greenMail.getUserManager().getUserByEmail(email), folderName);
        List<String> mail = new ArrayList<String>();
        for (StoredMessage message : folder == null ? Collections.<StoredMessage>emptyList() : folder.getMessages()) {
            if (!message.isSet(Flags.Flag.DELETED)) {
                mail.add(message.getMimeMessage().getSubject() + (message.isSet(Flags.Flag.SEEN) ? " seen" : "")
                        + (message.isSet(Flags.Flag.FLAGGED) ? " star" : ""));
            }
        }
        Collections.sort(mail);
        return mail;
    }

    private void awaitServer(String email, String folder, List<String> expected) throws Exception {
        waitFor(folder + " on the server: " + expected, () -> expected.equals(onServer(email, folder)));
    }

    /** The list row (adapter position) of the conversation with this subject, -1 if none. */
    private int row(String subject) {
        ConversationListFragment list = list();
        for (int i = 0; i < list.adapter.getCount(); i++) {
            if (subject.equals(((Cursor) list.adapter.getItem(i)).getString(ConversationListFragment.COLUMN_SUBJECT))) {
                return i;
            }
        }
        return -1;
    }

    private View rowView(String subject) {
        ListView listView = list().listView;
        int position = row(subject) + listView.getHeaderViewsCount();
        listView.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return listView.getChildAt(position - listView.getFirstVisiblePosition());
    }

    private void touch(View target, int action, long down, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    private void longPress(String subject) {
        View row = rowView(subject);
        ListView listView = list().listView;
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(listView, MotionEvent.ACTION_DOWN, down, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        touch(listView, MotionEvent.ACTION_UP, down, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(String subject) {
        View row = rowView(subject);
        ListView listView = list().listView;
        listView.performItemClick(row, listView.getPositionForView(row), row.getId());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Slides the row left until its menu (delete, star) shows, and taps the menu button. */
    private void swipe(String subject, String button) {
        View row = rowView(subject);
        ListView listView = list().listView;
        float x = row.getWidth() - 10;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(listView, MotionEvent.ACTION_DOWN, down, x, y);
        for (int i = 1; i <= 5; i++) {
            touch(listView, MotionEvent.ACTION_MOVE, down, x - i * 80, y);
        }
        touch(listView, MotionEvent.ACTION_UP, down, x - 400, y);
        shadowOf(Looper.getMainLooper()).idle();
        findText(row, button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the list down from its top and lets go. */
    private void pull() {
        list().listView.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        View view = list().pullToRefreshList;
        float x = view.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, x, 20);
        for (int i = 1; i <= 8; i++) {
            touch(view, MotionEvent.ACTION_MOVE, down, x, 20 + i * 60);
        }
        touch(view, MotionEvent.ACTION_UP, down, x, 500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickFooter() {
        ListView listView = list().listView;
        listView.setSelection(listView.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View footer = listView.getChildAt(listView.getChildCount() - 1);
        assertNotNull(footer.findViewById(R.id.ptr_listview_footer_hint_textview));
        footer.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullSyncsNewMailWithItsNoticeAndLoadMoreBringsOlderMail() throws Exception {
        GreenMailUser alice = account(ALICE);
        for (int i = 0; i < 26; i++) {
            deliver(alice, String.format("m%02d", i), "");
        }
        // the inbox syncs on opening: one sync brings the newest 25
        ConversationListFragment list = open();
        awaitNotice("有25封新未读邮件");
        waitFor(() -> list.adapter.getCount() == 25);
        assertEquals(-1, row("m00"));
        TestMailServer.awaitWorker(accounts.get(0));
        // the notice and the refresh header go after their time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(list.getView().findViewById(R.id.ll_checkmail_toast).isShown());

        deliver(alice, "new", "");
        pull();
        awaitNotice("有1封新未读邮件");
        waitFor(() -> list.adapter.getCount() == 26);
        assertTrue(row("new") >= 0);

        clickFooter();
        TextView footerHint = (TextView) list.getView().findViewById(R.id.ptr_listview_footer_hint_textview);
        assertEquals("正在加载…", footerHint.getText().toString());
        awaitNotice("加载出1封更多邮件");
        waitFor(() -> list.adapter.getCount() == 27);
        assertTrue(row("m00") >= 0);
        assertEquals("查看更多", footerHint.getText().toString());

        // nothing left on the server
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pull();
        awaitNotice("没有新邮件");
        clickFooter();
        awaitNotice("没有更多邮件");

        // offline: a warning, and the sync's end tells nothing
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pull();
        assertEquals("网络不可用，请检查网络连接",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textViewInfo)).getText().toString());
        TestMailServer.awaitWorker(accounts.get(0));
        assertFalse(list.getView().findViewById(R.id.ll_checkmail_toast).isShown());
    }

    private Menu actionMenu() {
        assertNotNull("no action mode", list().actionMode);
        return list().actionMode.getMenu();
    }

    private void action(int item) {
        Menu menu = actionMenu();
        assertTrue(menu.findItem(item).isVisible());
        assertTrue(menu.performIdentifierAction(item, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectedAndSwipedConversationsChangeOnTheServer() throws Exception {
        GreenMailUser alice = account(ALICE);
        server.serverFolder(ALICE, "Work").create(jakarta.mail.Folder.HOLDS_MESSAGES);
        for (String subject : new String[] {"one", "two", "three", "four", "five"}) {
            deliver(alice, subject, "");
        }
        ConversationListFragment list = open();
        waitFor(() -> list.adapter.getCount() == 5);

        // a long press opens the action mode with the one selected conversation
        longPress("one");
        assertEquals("已选择1", list.actionMode.getTitle().toString());
        assertFalse(actionMenu().findItem(R.id.mark_as_unread).isVisible());
        action(R.id.mark_as_read);
        awaitServer(ALICE, "INBOX", List.of("five", "four", "one seen", "three", "two"));
        waitFor(() -> ((Cursor) list.adapter.getItem(row("one"))).getInt(ConversationListFragment.COLUMN_READ) == 1);
        // a tap in the action mode selects or deselects; the actions follow the selection
        tap("two");
        assertEquals("已选择2", list.actionMode.getTitle().toString());
        tap("two");
        action(R.id.mark_as_unread);
        awaitServer(ALICE, "INBOX", List.of("five", "four", "one", "three", "two"));
        // nothing selected ends the action mode
        tap("one");
        assertNull(list.actionMode);
        assertNull(shadowOf(activity.get()).getNextStartedActivity());

        longPress("one");
        tap("two");
        assertEquals("已选择2", list.actionMode.getTitle().toString());
        action(R.id.action_star);
        awaitServer(ALICE, "INBOX", List.of("five", "four", "one star", "three", "two star"));

        // delete asks first: cancel keeps the mail, confirm moves it to the trash
        action(R.id.delete);
        DialogFragment confirm = dialog(activity.get(), ConversationListActivity.DIALOG_DELETE_MESSAGES);
        assertEquals("确定删除这2封邮件吗？",
                ((TextView) confirm.getDialog().findViewById(R.id.confirm_message)).getText().toString());
        confirm.getDialog().findViewById(R.id.btn_cancle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(list.actionMode);
        action(R.id.delete);
        dialog(activity.get(), ConversationListActivity.DIALOG_DELETE_MESSAGES).getDialog().findViewById(R.id.btn_confirm)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(list.actionMode);
        String trash = accounts.get(0).getTrashFolderName();
        awaitServer(ALICE, trash, List.of("one star", "two star"));
        awaitServer(ALICE, "INBOX", List.of("five", "four", "three"));
        waitFor(() -> list.adapter.getCount() == 3);

        // move: the folder dialog offers the account's other folders, but the outbox
        longPress("three");
        action(R.id.movefolder);
        ListView folders = (ListView) dialog(activity.get(), ConversationListActivity.DIALOG_CHOOSE_FOLDER).getDialog()
                .findViewById(R.id.itemList);
        int work = -1;
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            assertFalse("INBOX".equals(folders.getAdapter().getItem(i)));
            assertFalse(trash.equals(folders.getAdapter().getItem(i)));
            assertFalse(activity.get().getString(R.string.special_mailbox_name_outbox)
                    .equals(folders.getAdapter().getItem(i)));
            if ("Work".equals(folders.getAdapter().getItem(i))) {
                work = i;
            }
        }
        folders.performItemClick(folders.getChildAt(work), work, work);
        shadowOf(Looper.getMainLooper()).idle();
        awaitServer(ALICE, "Work", List.of("three"));

        // the swipe menu: star, delete (no question asked)
        waitFor(() -> list.adapter.getCount() == 2);
        swipe("four", "星标");
        awaitServer(ALICE, "INBOX", List.of("five", "four star"));
        swipe("five", "删除");
        awaitServer(ALICE, "INBOX", List.of("four star"));
        awaitServer(ALICE, trash, List.of("five", "one star", "two star"));
    }

    @Test
    public void aThreadRowActsOnEveryMessageOfTheThread() throws Exception {
        GreenMailUser alice = account(ALICE);
        deliver(alice, "Plan", "Message-ID: <plan@" + TestMailServer.DOMAIN + ">\r\n");
        deliver(alice, "Other", "");
        ConversationListFragment list = open();
        awaitNotice("有2封新未读邮件");
        TestMailServer.awaitWorker(accounts.get(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        deliver(alice, "Re: Plan", "In-Reply-To: <plan@" + TestMailServer.DOMAIN + ">\r\n");
        pull();
        awaitNotice("有1封新未读邮件");
        // the notice shows before the list has loaded the new mail again
        waitFor(() -> list.adapter.getCount() == 2 && row("Re: Plan") >= 0);
        assertEquals("(2)", ((TextView) rowView("Re: Plan").findViewById(R.id.thread_count)).getText().toString());

        longPress("Re: Plan");
        assertEquals("已选择2", list.actionMode.getTitle().toString());
        action(R.id.action_star);
        awaitServer(ALICE, "INBOX", List.of("Other", "Plan star", "Re: Plan star"));
        list.actionMode.finish();

        swipe("Re: Plan", "删除");
        awaitServer(ALICE, "INBOX", List.of("Other"));
        awaitServer(ALICE, accounts.get(0).getTrashFolderName(), List.of("Plan star", "Re: Plan star"));
    }

    @Test
    public void unifiedInboxSumsEveryAccountsNewMailAndTellsTheirMailApart() throws Exception {
        String carolEmail = "carol@" + TestMailServer.DOMAIN;
        GreenMailUser alice = account(ALICE);
        GreenMailUser carol = account(carolEmail);
        deliver(alice, "for alice", "");
        deliver(carol, "for carol", "");
        ConversationListFragment inbox = open();
        awaitNotice("有1封新未读邮件");
        TestMailServer.awaitWorker(accounts.get(0));
        TestMailServer.awaitWorker(accounts.get(1));

        // the drawer's unified inbox
        ListView drawer = (ListView) activity.get().findViewById(R.id.drawer_list);
        int unified = -1;
        for (int i = 0; i < drawer.getCount(); i++) {
            View item = drawer.getAdapter().getView(i, null, drawer);
            if ("全部收件箱".equals(((TextView) item.findViewById(R.id.text)).getText().toString())) {
                unified = i;
            }
        }
        drawer.performItemClick(null, unified, unified);
        // only the opened account has synced yet
        waitFor(() -> list() != inbox && list().initialized && list().adapter.getCount() == 1);
        ConversationListFragment list = list();

        deliver(alice, "more for alice", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pull();
        awaitNotice("有2封新未读邮件");
        waitFor(() -> list.adapter.getCount() == 3);

        // both accounts number their mail from 1: the merged rows keep apart
        longPress("for carol");
        assertEquals("已选择1", list.actionMode.getTitle().toString());
        action(R.id.mark_as_read);
        awaitServer(carolEmail, "INBOX", List.of("for carol seen"));
        assertEquals(List.of("for alice", "more for alice"), onServer(ALICE, "INBOX"));
    }
}
