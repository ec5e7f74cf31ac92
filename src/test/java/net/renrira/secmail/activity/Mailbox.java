package net.renrira.secmail.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.internet.MailDateFormat;
import jakarta.mail.internet.MimeMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.TestMailServer;
import net.renrira.secmail.controller.MessagingController;
import net.renrira.secmail.controller.MessagingListener;
import net.renrira.secmail.update.UpdateCheckTask;
import net.renrira.stubs.UpdateServer;

/**
 * The screens' tests' mailbox: GreenMail holding alice's mail (TestMailServer), the app's IMAP account for it as the
 * setup saves one, and the user's side of the screens: run the main looper until the background work has shown
 * its result, follow the activities a screen starts, read the conversations a list shows.
 */
final class Mailbox {
	static final String ALICE = "alice@" + TestMailServer.DOMAIN;
	static final String BOB = "bob@" + TestMailServer.DOMAIN;
	static final String CAROL = "carol@" + TestMailServer.DOMAIN;
	static final String PASSWORD = "secret";

	final TestMailServer server = new TestMailServer();
	final GreenMailUser alice = server.greenMail.setUser(ALICE, ALICE, PASSWORD);
	final Application app = RuntimeEnvironment.getApplication();
	Account account;
	private int delivered;
	private final List<Store> stores = new ArrayList<Store>();
	private final List<Account> accounts = new ArrayList<Account>();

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
		return account = account(ALICE);
	}

	/** The IMAP account of a user of the server. */
	Account account(String email) {
		AccountManager manager = AccountManager.getInstance(app);
		Account added = manager.newAccount();
		added.setEmail(email);
		added.setDescription(email);
		added.setStoreUri(server.imapUri(email, PASSWORD));
		added.setTransportUri(server.smtpUri(email, PASSWORD));
		added.setDeletePolicy(2);
		added.markSetupComplete();
		added.save(manager);
		accounts.add(added);
		return added;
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
		deliverRaw(alice, raw);
	}

	static void deliverRaw(GreenMailUser to, String raw) throws Exception {
		to.deliver(new MimeMessage(Session.getInstance(new Properties()),
				new ByteArrayInputStream(raw.getBytes(StandardCharsets.UTF_8))));
	}

	/** The conversation list as the start opens it, once its first sync with GreenMail has shown count threads. */
	ConversationListActivity openList(final int count) throws Exception {
		final ConversationListActivity list = open(new Intent(app, ConversationListActivity.class)
				.putExtra(ConversationListActivity.STARTUP_EXTRA, true));
		waitFor(() -> subjects(list).size() == count);
		return list;
	}

	/** The subjects of the conversations the list shows, top down. */
	static List<String> subjects(ConversationListActivity list) {
		List<String> subjects = new ArrayList<String>();
		ListAdapter adapter = list.conversationListFragment.listView.getAdapter();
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

	/** The text of the latest toast (ToastHelper's toasts carry it in their own view). */
	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.textViewInfo)).getText().toString();
	}

	/** Runs the main looper while the app's threads work, until the condition holds (20 s at most). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Builds the activity an intent names, as the system would start it. */
	static <T extends Activity> T open(Intent intent) throws Exception {
		assertNotNull(intent);
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next activity the screen started, which must be of that type. */
	static Intent started(Activity from, Class<? extends Activity> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().equals(type.getName()));
		return next;
	}

	/** A folder of alice's mailbox as the server has it, opened read-write when it exists. */
	Folder serverFolder(String name) throws Exception {
		Store store = server.greenMail.getImaps().createSession().getStore(ServerSetup.PROTOCOL_IMAPS);
		store.connect("127.0.0.1", server.greenMail.getImaps().getPort(), ALICE, PASSWORD);
		stores.add(store);
		Folder folder = store.getFolder(name);
		if (folder.exists()) {
			folder.open(Folder.READ_WRITE);
		}
		return folder;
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

	/** Lets the controller's worker end what the screens asked of it, and the screens hear the results. */
	void stop() throws Exception {
		MessagingController controller = MessagingController.getInstance(app);
		for (Account added : accounts) {
			final CountDownLatch done = new CountDownLatch(1);
			controller.listFolders(added, false, new MessagingListener() {
				@Override
				public void listFoldersFinished(Account account) {
					done.countDown();
				}
			});
			assertTrue(done.await(20, TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idle();
			controller.releaseAccount(added);
		}
		for (Store store : stores) {
			store.close();
		}
		updates.stop();
		server.stop();
	}
}
