package net.renrira.secmail.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.search.LocalSearch;
import net.renrira.secmail.search.SearchField;
import net.renrira.secmail.search.SearchOperator;
import net.renrira.secmail.search.SearchSpecification.SearchCondition;
import net.renrira.secmail.search.SqlQueryBuilder;
import net.renrira.secmail.settings.check.LocalFolder;
import net.renrira.secmail.settings.check.LocalMessage;
import net.renrira.secmail.store.Flag;
import net.renrira.secmail.store.MailMessage;
import net.renrira.secmail.store.mime.MimeMessage;

/**
 * Messages stored in the local store, listed through EmailProvider with the projections,
 * selections and orders of the conversation list and the thread view.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailProviderTest {
    /** ConversationListFragment.PROJECTION_THREADED; PROJECTION is it without thread_count */
    static final String[] THREADED = {"id", "uid", "internal_date", "subject", "date", "sender_list", "to_list",
            "cc_list", "read", "flagged", "answered", "forwarded", "attachment_count", "folder_id", "preview",
            "flags", "account_uuid", "name", "thread_count"};
    static final String[] PLAIN = Arrays.copyOf(THREADED, 18);
    /** MessageListBySubject.PROJECTION: account_uuid, name and flags at 15 to 17 */
    static final String[] THREAD_VIEW = {"id", "uid", "internal_date", "subject", "date", "sender_list", "to_list",
            "cc_list", "read", "flagged", "answered", "forwarded", "attachment_count", "folder_id", "preview",
            "account_uuid", "name", "flags"};

    private Application app;
    private AccountManager manager;
    private Account work;
    private Account home;
    private LocalMessage report;
    private LocalMessage reply;

    static MimeMessage mime(String messageId, String from, String subject, String date, String extraHeaders,
            String body) throws Exception {
        String text = "From: " + from + "\r\nTo: me@example.com\r\nSubject: " + subject + "\r\nDate: " + date
                + "\r\nMessage-ID: " + messageId + "\r\n" + extraHeaders + "Content-Type: text/plain; charset=utf-8\r\n\r\n"
                + body + "\r\n";
        return new MimeMessage(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    static Account newAccount(AccountManager manager, String email) {
        Account account = manager.newAccount();
        account.setEmail(email);
        account.setStoreUri("imap://" + email + ":pw@imap.example.com");
        account.setTransportUri("smtp://" + email + ":pw@smtp.example.com");
        account.save(manager);
        return account;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        manager = AccountManager.getInstance(app);
        work = newAccount(manager, "me@example.com");
        home = newAccount(manager, "me@home.example");

        LocalFolder inbox = work.getLocalStore().getFolder("INBOX");
        MimeMessage first = mime("<1@example.com>", "Bob <bob@example.com>", "Report", "Mon, 2 Dec 2024 10:00:00 +0000", "",
                "The quarterly numbers");
        MimeMessage answer = mime("<2@example.com>", "Carol <carol@example.com>", "Re: Report", "Tue, 3 Dec 2024 10:00:00 +0000",
                "In-Reply-To: <1@example.com>\r\n", "Looks good");
        answer.setFlag(Flag.SEEN, true);
        answer.setFlag(Flag.FLAGGED, true);
        answer.setFlag(Flag.X_SMIME_SIGNED, true);
        LocalMessage[] stored = inbox.appendMessages(new MailMessage[] {first, answer});
        report = stored[0];
        reply = stored[1];
        work.getLocalStore().getFolder("Work").appendMessages(new MailMessage[] {
                mime("<3@example.com>", "dave@example.com", "Budget", "Wed, 4 Dec 2024 10:00:00 +0000", "", "Plan")});
        MimeMessage deleted = mime("<4@example.com>", "bob@example.com", "Old", "Sun, 1 Dec 2024 10:00:00 +0000", "", "x");
        work.getLocalStore().getFolder(work.getTrashFolderName()).appendMessages(new MailMessage[] {deleted});
        home.getLocalStore().getFolder("INBOX").appendMessages(new MailMessage[] {
                mime("<5@home.example>", "mum@home.example", "Dinner", "Thu, 5 Dec 2024 10:00:00 +0000", "", "Sunday?")});
    }

    /**
     * What ConversationListFragment.onCreateLoader asks for one account: the subjects in order.
     */
    private List<String> list(Account account, LocalSearch search, boolean threaded) {
        StringBuilder query = new StringBuilder();
        List<String> args = new ArrayList<String>();
        SqlQueryBuilder.buildWhereClause(account, search.getConditions(), query, args);
        Uri uri = Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/" + account.getUuid()
                + (threaded ? "/messages/threaded" : "/messages"));
        Cursor c = app.getContentResolver().query(uri, threaded ? THREADED : PLAIN, query.toString(),
                args.toArray(new String[0]), "date DESC, id DESC");
        List<String> subjects = new ArrayList<String>();
        while (c.moveToNext()) {
            subjects.add(c.getString(3) + (threaded ? "/" + c.getInt(18) : ""));
            assertEquals(account.getUuid(), c.getString(16));
        }
        c.close();
        return subjects;
    }

    @Test
    public void conversationListSearches() {
        LocalSearch folder = new LocalSearch("INBOX");
        folder.addAccountUuid(work.getUuid());
        folder.addAllowedFolder("INBOX");
        assertEquals(Arrays.asList("Re: Report", "Report"), list(work, folder, false));
        assertEquals(Arrays.asList("Re: Report/2"), list(work, folder, true));

        // the unified inbox covers every account, each loader listing that account's inbox
        LocalSearch unified = new LocalSearch("shoujianxiang");
        unified.and(SearchField.INTEGRATE, "1", SearchOperator.EQUALS);
        assertEquals(true, unified.isAllAccounts());
        assertEquals(Arrays.asList("Re: Report", "Report"), list(work, unified, false));
        assertEquals(Arrays.asList("Dinner"), list(home, unified, false));

        LocalSearch starred = new LocalSearch("star_folder");
        starred.addAccountUuid(work.getUuid());
        work.applyFolderFilter(starred);
        work.applyAccountFilter(starred);
        starred.and(SearchField.FLAGGED, "1", SearchOperator.EQUALS);
        assertEquals(Arrays.asList("Re: Report"), list(work, starred, false));

        // unread leaves the trash out
        LocalSearch unread = new LocalSearch("unread_folder");
        unread.addAccountUuid(work.getUuid());
        work.applyFolderFilter(unread);
        unread.and(SearchField.READ, "1", SearchOperator.NOT_EQUALS);
        assertEquals(Arrays.asList("Budget", "Report"), list(work, unread, false));
        assertEquals(Arrays.asList("Budget/1", "Report/1"), list(work, unread, true));
    }

    @Test
    public void searchTravelsInAnIntentAndAnyTextConditionMatches() {
        LocalSearch search = new LocalSearch("search");
        search.addCondition(new SearchCondition(SearchField.SENDER, SearchOperator.CONTAINS, "dave"));
        search.addCondition(new SearchCondition(SearchField.SUBJECT, SearchOperator.CONTAINS, "dave"));
        search.addCondition(new SearchCondition(SearchField.MESSAGE_CONTENTS, SearchOperator.CONTAINS, "numbers"));
        search.addAccountUuid(work.getUuid());

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(search, 0);
        parcel.setDataPosition(0);
        LocalSearch copy = parcel.readParcelable(LocalSearch.class.getClassLoader());
        parcel.recycle();

        assertArrayEquals(new String[] {work.getUuid()}, copy.getAccountUuids());
        assertEquals(3, copy.getLeafSet().size());
        assertEquals(Arrays.asList("Budget", "Report"), list(work, copy, false));
    }

    @Test
    public void threadViewListsTheWholeThreadOrOneMessage() {
        Uri thread = Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/" + work.getUuid() + "/thread/" + reply.getId());
        Cursor c = app.getContentResolver().query(thread, THREAD_VIEW, null, null, "date ASC, id DESC");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("Report", c.getString(3));
        assertEquals("Bob <bob@example.com>", c.getString(5).replace("\"", ""));
        c.moveToNext();
        assertEquals(report.getThreadId(), reply.getThreadId());
        assertEquals(work.getUuid(), c.getString(15));
        assertEquals("INBOX", c.getString(16));
        assertEquals("X_SMIME_SIGNED", c.getString(17));
        assertEquals(1, c.getInt(9));
        c.close();

        Uri messages = Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/" + work.getUuid() + "/messages");
        c = app.getContentResolver().query(messages, THREAD_VIEW, "uid = ? AND id = ?",
                new String[] {report.getUid(), Long.toString(report.getId())}, "date DESC, id DESC");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("The quarterly numbers", c.getString(14));
        c.close();
    }
}
