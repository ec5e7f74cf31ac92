package net.renrira.secmail.activity;

import static net.renrira.secmail.TestUi.await;
import static net.renrira.secmail.TestUi.open;
import static net.renrira.secmail.TestUi.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListAdapter;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jakarta.mail.Flags;
import jakarta.mail.internet.MailDateFormat;

import org.robolectric.RuntimeEnvironment;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.TestMailServer;
import net.renrira.secmail.update.UpdateCheckTask;
import net.renrira.secmail.view.SingleMessageView;
import net.renrira.stubs.UpdateServer;

/**
 * The screens' tests' mailbox: GreenMail holding alice's and bob's mail (TestMailServer), the app's IMAP account
 * for it, the published version on the update server the list asks, and what the list shows.
 */
final class Mailbox {
	static final String ALICE = "alice@" + TestMailServer.DOMAIN;
	static final String BOB = "bob@" + TestMailServer.DOMAIN;
	static final String CAROL = "carol@" + TestMailServer.DOMAIN;
	static final String PASSWORD = TestMailServer.PASSWORD;

	final TestMailServer server = new TestMailServer();
	final GreenMailUser alice = server.greenMail.setUser(ALICE, ALICE, PASSWORD);
	final Application app = RuntimeEnvironment.getApplication();
	Account account;
	private int delivered;

	final GreenMailUser bob = server.greenMail.setUser(BOB, BOB, PASSWORD);
	/** The list checks for updates when it opens: this version is the published one. */
	private final UpdateServer updates = new UpdateServer(UpdateCheckTask.DES_KEY).start();

	Mailbox() throws Exception {
		updates.publish(1, "1.0", "", new byte[0], "");
		UpdateCheckTask.primaryUpdateUrl = updates.infoUrl();
		UpdateCheckTask.backupUpdateUrl = updates.infoUrl();
	}

	/** The IMAP account of alice, saved as the account setup saves it. */
	Account account() {
		return account = server.account(ALICE);
	}

	/** The IMAP account of alice with her name, Alice: compose does not ask for a nickname. */
	Account namedAccount() {
		account().setName("Alice");
		account.save(AccountManager.getInstance(app));
		return account;
	}

	/**
	 * A plain text mail from Bob to alice, sent a minute after the one delivered before; extra holds more header
	 * lines (each ending in CRLF).
	 */
	void deliver(String subject, String messageId, String extra, String body) throws Exception {
		deliverRaw("From: Bob <" + BOB + ">\r\nTo: Alice <" + ALICE + ">\r\nSubject: " + subject + "\r\nMessage-ID: <"
				+ messageId + "@" + TestMailServer.DOMAIN + ">\r\nDate: " + new MailDateFormat().format(
						new Date(System.currentTimeMillis() - 3600000 + 60000 * delivered++)) + "\r\n" + extra
				+ "\r\n" + body + "\r\n");
	}

	void deliverRaw(String raw) throws Exception {
		TestMailServer.deliver(alice, raw);
	}

	/** The first mail in the user's inbox on GreenMail, once it has come. */
	jakarta.mail.internet.MimeMessage receivedBy(String email) throws Exception {
		MailFolder inbox = server.greenMail.getManagers().getImapHostManager()
				.getInbox(server.greenMail.getUserManager().getUserByEmail(email));
		await(() -> inbox.getMessageCount() > 0);
		return inbox.getMessages().get(0).getMimeMessage();
	}

	/** The conversation list as the start opens it, once its first sync with GreenMail has shown count threads. */
	ConversationListActivity openList(final int count) throws Exception {
		final ConversationListActivity list = open(new Intent(app, ConversationListActivity.class)
				.putExtra(ConversationListActivity.STARTUP_EXTRA, true));
		waitFor(count + " conversations", () -> subjects(list).size() == count);
		return list;
	}

	/** The subjects of the conversations the list shows, top down. */
	static List<String> subjects(ConversationListActivity list) {
		List<String> subjects = new ArrayList<String>();
		// a fragment just put in has no views yet
		ListAdapter adapter = list.conversationListFragment.listView == null ? null
				: list.conversationListFragment.listView.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Cursor) {
				Cursor row = (Cursor) adapter.getItem(i);
				subjects.add(row.getString(row.getColumnIndex("subject")));
			}
		}
		return subjects;
	}

	/** The list position of the conversation with that subject. */
	static int position(ConversationListActivity list, String subject) {
		ListAdapter adapter = list.conversationListFragment.listView.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Cursor
					&& subject.equals(((Cursor) adapter.getItem(i)).getString(((Cursor) adapter.getItem(i))
							.getColumnIndex("subject")))) {
				return i;
			}
		}
		throw new AssertionError("no conversation " + subject);
	}

	/** The HTML a message of a thread shows last. */
	static String shownBody(SingleMessageView message) {
		return shadowOf(message.messageWebView).getLastLoadDataWithBaseURL() == null ? ""
				: shadowOf(message.messageWebView).getLastLoadDataWithBaseURL().data;
	}

	/** The subjects of the mail in a user's folder on the server, but those marked deleted; null for no folder. */
	List<String> serverMail(GreenMailUser user, String name) throws Exception {
		MailFolder folder = server.greenMail.getManagers().getImapHostManager().getFolder(user, name);
		if (folder == null) {
			return null;
		}
		List<String> subjects = new ArrayList<String>();
		for (StoredMessage message : folder.getMessages()) {
			if (!message.isSet(Flags.Flag.DELETED)) {
				subjects.add(message.getMimeMessage().getSubject());
			}
		}
		return subjects;
	}

	void stop() throws Exception {
		try {
			server.stop();
		} finally {
			updates.stop();
		}
	}
}
