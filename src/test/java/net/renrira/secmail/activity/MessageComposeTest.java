package net.renrira.secmail.activity;

import static net.renrira.secmail.TestUi.await;
import static net.renrira.secmail.TestUi.follow;
import static net.renrira.secmail.TestUi.recreated;
import static net.renrira.secmail.TestUi.settle;
import static net.renrira.secmail.TestUi.toast;
import static net.renrira.secmail.TestUi.type;
import static net.renrira.secmail.activity.Mailbox.ALICE;
import static net.renrira.secmail.activity.Mailbox.BOB;
import static net.renrira.secmail.activity.Mailbox.CAROL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import jakarta.mail.Message;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.TestMailServer;
import net.renrira.secmail.fragment.NicknameFragmentDialog;
import net.renrira.secmail.provider.ContactsProvider;
import net.renrira.secmail.settings.check.LocalFolder;
import net.renrira.secmail.settings.check.LocalMessage;
import net.renrira.secmail.store.Address;
import net.renrira.secmail.store.MailMessage;
import net.renrira.secmail.store.mime.MimeMessage;
import net.renrira.secmail.view.pulltorefresh.PullToRefreshListView;

/**
 * Compose: opened where the program opens it (the list's "new mail", the drafts row, the
 * thread's reply/forward and mailto links), sent to GreenMail over SMTPS.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MessageComposeTest {
    private static final String DAVE = "dave@" + TestMailServer.DOMAIN;

    private Mailbox mailbox;
    private GreenMail greenMail;
    private GreenMailUser alice;
    private Application app;
    private Account account;

    @Before
    public void setUp() throws Exception {
        mailbox = new Mailbox();
        greenMail = mailbox.server.greenMail;
        alice = mailbox.alice;
        for (String user : new String[] {CAROL, DAVE}) {
            greenMail.setUser(user, user, Mailbox.PASSWORD);
        }
        app = mailbox.app;
        account = mailbox.account();
    }

    @After
    public void tearDown() throws Exception {
        mailbox.stop();
    }

    private ConversationListActivity list() throws Exception {
        ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        settle(100);
        return list;
    }

    /** Clicks the list's row showing the text, once the (new) list fragment shows it. */
    private static void clickRow(ConversationListActivity list, String text) throws Exception {
        ListView[] rows = new ListView[1];
        await(() -> {
            rows[0] = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
            shadowOf(rows[0]).populateItems();
            return shadowOf(rows[0]).findIndexOfItemContainingText(text) >= 0;
        });
        shadowOf(rows[0]).clickFirstItemContainingText(text);
    }

    private MessageCompose newMail(ConversationListActivity list) throws Exception {
        shadowOf(list).clickMenuItem(R.id.action_new_mail);
        return follow(list, MessageCompose.class);
    }

    /** Whether the menu the screen builds offers "send". */
    private static boolean sendEnabled(MessageCompose compose) {
        Menu menu = new RoboMenu(compose);
        compose.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.action_done).isEnabled();
    }

    /** Back, then "save" in the dialog that asks: the screen saves the draft and closes. */
    private static void saveOnLeaving(MessageCompose compose) throws InterruptedException {
        compose.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(20);
        assertTrue(compose.isFinishing());
    }

    /** The account has its nickname: no prompt on sending. */
    private void named() {
        account.setName("Alice");
        account.save(AccountManager.getInstance(app));
    }

    private NicknameFragmentDialog nicknamePrompt(MessageCompose compose) {
        return (NicknameFragmentDialog) compose.getFragmentManager().findFragmentByTag(NicknameFragmentDialog.TAG);
    }

    private int count(String folder) {
        ImapHostManager imap = greenMail.getManagers().getImapHostManager();
        MailFolder f = imap.getFolder(alice, folder);
        return f == null ? 0 : f.getMessageCount();
    }

    private LocalMessage stored(String raw) throws Exception {
        MimeMessage message = new MimeMessage(new ByteArrayInputStream(raw.getBytes(StandardCharsets.UTF_8)));
        return account.getLocalStore().getFolder(account.getInboxFolderName())
                .appendMessages(new MailMessage[] {message})[0];
    }

    private static String text(jakarta.mail.Part part) throws Exception {
        Object content = part.getContent();
        return content instanceof MimeMultipart ? text(((MimeMultipart) content).getBodyPart(0)) : (String) content;
    }

    @Test
    public void newMailFromTheListIsSentWithNicknameAndSentCopy() throws Exception {
        ContentValues bob = new ContentValues();
        bob.put("name", "Bob Builder");
        bob.put("email", BOB);
        app.getContentResolver().insert(ContactsProvider.CONTENT_URI, bob);
        account.setSignature("Alice's sig");
        account.save(AccountManager.getInstance(app));
        MessageCompose compose = newMail(list());

        // the recipient comes from the contacts store's suggestions
        compose.toView.requestFocus();
        compose.toView.append("buil");
        await(() -> compose.toView.isPopupShowing());
        assertTrue(ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0));
        assertEquals(1, compose.toView.getObjects().size());
        assertEquals(new Address(BOB, "Bob Builder"), compose.toView.getObjects().get(0));
        type(compose, R.id.subject, "Hello");
        type(compose, R.id.message_content, "Body text");
        shadowOf(compose).clickMenuItem(R.id.action_done);
        settle(50);
        // the first send asks for the nickname, which becomes the sender's name
        NicknameFragmentDialog nickname = nicknamePrompt(compose);
        nickname.getDialog().findViewById(R.id.finish).performClick();
        assertEquals(View.VISIBLE, nickname.getDialog().findViewById(R.id.tv_tips).getVisibility());
        ((EditText) nickname.getDialog().findViewById(R.id.et_nickname)).setText("Alice A");
        nickname.getDialog().findViewById(R.id.finish).performClick();
        settle(50);
        assertTrue(compose.isFinishing());

        jakarta.mail.internet.MimeMessage got = mailbox.receivedBy(BOB);
        assertEquals("Hello", got.getSubject());
        assertEquals(new InternetAddress(ALICE, "Alice A").toString(), got.getFrom()[0].toString());
        assertEquals(new InternetAddress(BOB, "Bob Builder"), got.getRecipients(Message.RecipientType.TO)[0]);
        assertEquals("Body text\r\n\r\nAlice's sig", text(got));
        await(() -> count(account.getSentFolderName()) == 1);
        assertEquals("Alice A", AccountManager.getInstance(app).getAccount(account.getUuid()).getName());
        assertEquals(0, account.getLocalStore().getFolder(account.getOutboxFolderName()).getMessages().size());
    }

    @Test
    public void sendChecksTheRecipientsAndTheNicknameCanBeSkipped() throws Exception {
        MessageCompose compose = newMail(list());
        assertFalse(sendEnabled(compose));

        compose.toView.requestFocus();
        compose.toView.append("bob");
        compose.findViewById(R.id.subject).requestFocus();
        assertTrue(sendEnabled(compose));
        shadowOf(compose).clickMenuItem(R.id.action_done);
        assertEquals(compose.getString(R.string.message_compose_error_invalid_recipients), toast());
        assertFalse(compose.isFinishing());
        assertNull(nicknamePrompt(compose));

        compose.toView.removeObject(compose.toView.getObjects().get(0));
        compose.toView.addObject(new Address(BOB, null));
        settle(20);
        shadowOf(compose).clickMenuItem(R.id.action_done);
        settle(20);
        // brought back with a recreated screen, the prompt closes, and the next send asks again
        MessageCompose recreated = recreated(compose);
        settle(20);
        assertNull(nicknamePrompt(recreated));
        shadowOf(recreated).clickMenuItem(R.id.action_done);
        settle(20);
        nicknamePrompt(recreated).getDialog().findViewById(R.id.cancle).performClick();
        settle(50);
        assertTrue(recreated.isFinishing());
        assertEquals(new InternetAddress(ALICE), mailbox.receivedBy(BOB).getFrom()[0]);
        await(() -> AccountManager.getInstance(app).getAccount(account.getUuid()).isNicknamePrompted());
    }

    @Test
    public void replyAllGoesToTheOthersWithTheQuoteAndThreadHeaders() throws Exception {
        LocalMessage source = stored("From: Bob <" + BOB + ">\r\nTo: " + ALICE + ", " + CAROL + "\r\nCc: " + DAVE
                + "\r\nSubject: Question\r\nMessage-ID: <q1@x>\r\nReferences: <q0@x>\r\n\r\nline one\r\nline two\r\n");
        named();
        Activity thread = Robolectric.setupActivity(Activity.class);
        MessageCompose.actionReply(thread, source, true, null);
        MessageCompose compose = follow(thread, MessageCompose.class);
        await(() -> compose.sourceProcessed);
        type(compose, R.id.message_content, "My answer");
        shadowOf(compose).clickMenuItem(R.id.action_done);
        assertTrue(compose.isFinishing());

        jakarta.mail.internet.MimeMessage got = mailbox.receivedBy(BOB);
        assertEquals("回复：Question", got.getSubject());
        assertEquals("<q1@x>", got.getHeader("In-Reply-To")[0]);
        assertEquals("<q0@x> <q1@x>", got.getHeader("References")[0]);
        assertEquals(2, got.getRecipients(Message.RecipientType.TO).length);
        assertEquals(new InternetAddress(CAROL), got.getRecipients(Message.RecipientType.TO)[1]);
        assertEquals(new InternetAddress(DAVE), got.getRecipients(Message.RecipientType.CC)[0]);
        // the local store keeps the body as HTML: it is quoted and sent as such
        assertTrue(got.getContentType(), got.getContentType().startsWith("text/html"));
        String body = text(got);
        assertTrue(body, body.startsWith("<div>My answer</div>"));
        assertTrue(body, body.contains("<blockquote") && body.contains("line one<br>line two"));
        mailbox.receivedBy(CAROL);
        mailbox.receivedBy(DAVE);
        assertEquals(0, greenMail.getManagers().getImapHostManager().getInbox(alice).getMessageCount());
    }

    @Test
    public void forwardCarriesTheSourceAttachment() throws Exception {
        LocalMessage source = stored("From: Bob <" + BOB + ">\r\nTo: " + ALICE + "\r\nSubject: Report\r\n"
                + "Message-ID: <r1@x>\r\nMIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n"
                + "--b1\r\nContent-Type: text/plain\r\n\r\nsee the file\r\n"
                + "--b1\r\nContent-Type: text/plain; name=\"data.txt\"\r\nContent-Disposition: attachment; filename=\"data.txt\"\r\n\r\n"
                + "numbers 1 2 3\r\n--b1--\r\n");
        named();
        Activity thread = Robolectric.setupActivity(Activity.class);
        MessageCompose.actionForward(thread, source, null);
        MessageCompose compose = follow(thread, MessageCompose.class);
        await(() -> compose.sourceProcessed && compose.attachmentsLayout.getChildCount() == 1
                && compose.pendingLoadCount == 0);
        compose.toView.addObject(new Address(CAROL, null));
        settle(20);
        shadowOf(compose).clickMenuItem(R.id.action_done);
        assertTrue(compose.isFinishing());

        jakarta.mail.internet.MimeMessage got = mailbox.receivedBy(CAROL);
        assertEquals("转发：Report", got.getSubject());
        MimeMultipart parts = (MimeMultipart) got.getContent();
        assertEquals(2, parts.getCount());
        assertTrue(text(got), text(got).contains("see the file"));
        assertEquals("data.txt", parts.getBodyPart(1).getFileName());
        assertEquals("numbers 1 2 3", ((String) parts.getBodyPart(1).getContent()).trim());
    }

    @Test
    public void draftSavedOnLeavingIsEditedFromTheDraftsRowAndSent() throws Exception {
        named();
        ConversationListActivity list = list();
        MessageCompose compose = newMail(list);
        compose.toView.addObject(new Address(BOB, "Bob"));
        settle(20);
        type(compose, R.id.subject, "Draft one");
        type(compose, R.id.message_content, "first line\nsecond line");
        saveOnLeaving(compose);
        await(() -> count(account.getDraftsFolderName()) == 1);

        // the drafts folder from the drawer; its row opens the draft in compose
        ListView drawer = (ListView) list.findViewById(R.id.drawer_list);
        String drafts = compose.getString(R.string.special_mailbox_name_drafts);
        await(() -> {
            shadowOf(drawer).populateItems();
            return shadowOf(drawer).findIndexOfItemContainingText(drafts) >= 0;
        });
        shadowOf(drawer).clickFirstItemContainingText(drafts);
        clickRow(list, "Draft one");
        MessageCompose draft = follow(list, MessageCompose.class);
        await(() -> draft.sourceProcessed);
        assertEquals("Draft one", ((EditText) draft.findViewById(R.id.subject)).getText().toString());
        assertEquals("first line\nsecond line",
                ((EditText) draft.findViewById(R.id.message_content)).getText().toString());
        assertEquals(new Address(BOB, "Bob"), draft.toView.getObjects().get(0));

        // saved again, the draft replaces the one it was opened from, here and on the server
        type(draft, R.id.message_content, "first line\nsecond line\nthird");
        saveOnLeaving(draft);
        MailFolder serverDrafts = greenMail.getManagers().getImapHostManager().getFolder(alice,
                account.getDraftsFolderName());
        LocalFolder localDrafts = account.getLocalStore().getFolder(account.getDraftsFolderName());
        await(() -> {
            List<StoredMessage> onServer = serverDrafts.getMessages();
            List<LocalMessage> here = localDrafts.getMessages();
            return onServer.size() == 1 && text(onServer.get(0).getMimeMessage()).endsWith("third")
                    && here.size() == 1 && here.get(0).getUid().equals(String.valueOf(onServer.get(0).getUid()));
        });
        // the list's row now opens the draft by the uid the server gave it
        await(() -> {
            Cursor row = (Cursor) ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView()
                    .getItemAtPosition(1);
            return localDrafts.getMessages().get(0).getUid().equals(row.getString(row.getColumnIndex("uid")));
        });

        clickRow(list, "Draft one");
        MessageCompose again = follow(list, MessageCompose.class);
        await(() -> again.sourceProcessed);
        shadowOf(again).clickMenuItem(R.id.action_done);
        assertEquals("first line\r\nsecond line\r\nthird", text(mailbox.receivedBy(BOB)));
        await(() -> serverDrafts.getMessageCount() == 0);
        assertEquals(0, localDrafts.getMessages().size());
    }

    @Test
    public void mailtoLinkInTheThreadOpensAFilledComposeThatSends() throws Exception {
        stored("From: Bob <" + BOB + ">\r\nTo: " + ALICE + "\r\nSubject: Links\r\nMessage-ID: <l1@x>\r\n\r\n"
                + "write to mailto:" + CAROL + "\r\n");
        named();
        ConversationListActivity list = list();
        clickRow(list, "Links");
        MessageListBySubject thread = follow(list, MessageListBySubject.class);
        // what the body's link hands to the screen
        thread.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("mailto:" + CAROL + "?subject=Hi%20there&cc=" + DAVE + "&bcc=" + BOB + "&body=a%2Bb")));
        MessageCompose compose = follow(thread, MessageCompose.class);
        assertEquals("Hi there", ((EditText) compose.findViewById(R.id.subject)).getText().toString());
        assertEquals("a+b", ((EditText) compose.findViewById(R.id.message_content)).getText().toString());
        settle(20);
        // the blind copy shows with its token, though the To field has taken the focus
        assertTrue(compose.toView.hasFocus());
        assertTrue(compose.findViewById(R.id.bcc_wrapper).isShown());
        assertEquals(List.of(new Address(BOB, null)), compose.bccView.getObjects());
        shadowOf(compose).clickMenuItem(R.id.action_done);
        jakarta.mail.internet.MimeMessage got = mailbox.receivedBy(CAROL);
        assertEquals("Hi there", got.getSubject());
        assertEquals(new InternetAddress(DAVE), got.getRecipients(Message.RecipientType.CC)[0]);
        assertEquals("a+b", text(got));
        assertNull(got.getHeader("Bcc"));
        assertEquals("Hi there", mailbox.receivedBy(BOB).getSubject());
        mailbox.receivedBy(DAVE);
    }

    @Test
    public void theSenderChosenInTheSpinnerSendsThroughItsAccount() throws Exception {
        named();
        Account bob = mailbox.server.account(BOB);
        bob.setName("Bob");
        bob.setSignature("Bob's sig");
        bob.save(AccountManager.getInstance(app));
        MessageCompose compose = newMail(list());
        Spinner sender = (Spinner) compose.findViewById(R.id.senderSpinner);
        assertEquals(ALICE, sender.getSelectedItem());
        sender.setSelection(1);
        settle(20);
        assertEquals("Bob's sig", ((EditText) compose.findViewById(R.id.lower_signature)).getText().toString());
        compose.toView.addObject(new Address(CAROL, null));
        settle(20);
        type(compose, R.id.subject, "From Bob");
        shadowOf(compose).clickMenuItem(R.id.action_done);
        assertEquals(new InternetAddress(BOB, "Bob"), mailbox.receivedBy(CAROL).getFrom()[0]);
        ImapHostManager imap = greenMail.getManagers().getImapHostManager();
        GreenMailUser bobUser = greenMail.getUserManager().getUserByEmail(BOB);
        await(() -> imap.getFolder(bobUser, bob.getSentFolderName()) != null
                && imap.getFolder(bobUser, bob.getSentFolderName()).getMessageCount() == 1);
        assertEquals(0, count(account.getSentFolderName()));
    }
}
