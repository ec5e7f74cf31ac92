package net.renrira.secmail.activity;

import static net.renrira.secmail.TestMailServer.local;
import static net.renrira.secmail.TestUi.dialog;
import static net.renrira.secmail.TestUi.follow;
import static net.renrira.secmail.TestUi.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.store.StoredMessage;
import com.velrolor.SecurityEngine;
import com.icegreen.greenmail.user.GreenMailUser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Base64;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import net.renrira.secmail.AccountManager;
import net.renrira.secmail.MessageReference;
import net.renrira.secmail.R;
import net.renrira.secmail.TestUi;
import net.renrira.secmail.common.util.CacheUtils;
import net.renrira.secmail.crypto.IbcUtil;
import net.renrira.secmail.fragment.NetwokWarningFragment;
import net.renrira.secmail.provider.AttachmentProvider;
import net.renrira.secmail.store.Address;
import net.renrira.secmail.store.Flag;
import net.renrira.secmail.view.AttachmentView;
import net.renrira.secmail.view.SingleMessageView;
import net.renrira.secmail.view.TokenCompleteTextView;

/**
 * A conversation of the list opened as a thread (MessageListBySubject) with its mail on GreenMail, and
 * what can be done there.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ThreadTest {
	/** The menu attached to the reply: over the size a sync downloads whole. */
	private final byte[] menu = new byte[40000];
	private Mailbox mailbox;

	@Before
	public void setUp() throws Exception {
		mailbox = new Mailbox();
		mailbox.account();
		new Random(1).nextBytes(menu);
		mailbox.deliver("Lunch on Friday", "lunch", "MIME-Version: 1.0\r\n"
				+ "Content-Type: multipart/related; boundary=\"r\"\r\n",
				"--r\r\nContent-Type: text/html; charset=utf-8\r\n\r\n"
				+ "<p>Shall we meet here?</p><img src=\"cid:map@secmail.test\">\r\n"
				+ "--r\r\nContent-Type: image/png; name=\"map.png\"\r\nContent-Disposition: inline; filename=\"map.png\"\r\n"
				+ "Content-ID: <map@secmail.test>\r\nContent-Transfer-Encoding: base64\r\n\r\n"
				+ Base64.getMimeEncoder().encodeToString(new byte[] {(byte) 0x89, 'P', 'N', 'G'}) + "\r\n--r--");
		mailbox.deliver("Re: Lunch on Friday", "menu", "Cc: Carol <" + Mailbox.CAROL + ">\r\n"
				+ "In-Reply-To: <lunch@secmail.test>\r\nMIME-Version: 1.0\r\n"
				+ "Content-Type: multipart/mixed; boundary=\"m\"\r\n",
				"--m\r\nContent-Type: text/plain; charset=utf-8\r\n\r\nThe menu is attached.\r\n"
				+ "--m\r\nContent-Type: application/pdf; name=\"menu.pdf\"\r\n"
				+ "Content-Disposition: attachment; filename=\"menu.pdf\"\r\nContent-Transfer-Encoding: base64\r\n\r\n"
				+ Base64.getMimeEncoder().encodeToString(menu) + "\r\n--m--");
	}

	@After
	public void tearDown() throws Exception {
		mailbox.stop();
	}

	/** Taps the conversation in the list and opens the thread it starts. */
	private MessageListBySubject openThread(String subject) throws Exception {
		return openThread(subject, 1);
	}

	private MessageListBySubject openThread(String subject, int conversations) throws Exception {
		return tap(mailbox.openList(conversations), subject);
	}

	private static MessageListBySubject tap(ConversationListActivity list, String subject) throws Exception {
		ListView rows = list.conversationListFragment.listView;
		int position = Mailbox.position(list, subject);
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		return follow(list, MessageListBySubject.class);
	}

	/** The thread's row of a message, top down (the newest first). */
	private static SingleMessageView row(MessageListBySubject thread, int position) {
		return (SingleMessageView) thread.messageListView.getChildAt(position);
	}

	/** The row's attachment of that file name. */
	private static AttachmentView attachment(View view, String name) {
		if (view instanceof AttachmentView
				&& name.equals(((TextView) view.findViewById(R.id.attachmentNameView)).getText().toString())) {
			return (AttachmentView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			AttachmentView found = attachment(((ViewGroup) view).getChildAt(i), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void threadShowsEveryMessageFetchesTheBodyAndOpensTheAttachmentAndImage() throws Exception {
		final MessageListBySubject thread = openThread("Re: Lunch on Friday");
		assertEquals(2, thread.messageAdapter.getCount());
		assertEquals("Lunch on Friday", ((TextView) row(thread, 0).findViewById(R.id.subjectView)).getText().toString());

		// the newest message is open: only its headers were synced, its body comes from the server now
		waitFor(() -> Mailbox.shownBody(row(thread, 0)).contains("The menu is attached."));
		assertTrue(local(mailbox.account, "INBOX", "Re: Lunch on Friday").isSet(Flag.X_DOWNLOADED_FULL));
		AttachmentView pdf = attachment(row(thread, 0), "menu.pdf");
		pdf.findViewById(R.id.viewAttachmentView).performClick();
		Intent view = shadowOf(thread).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals(AttachmentProvider.CONTENT_URI.getAuthority(), view.getData().getAuthority());
		try (InputStream in = thread.getContentResolver().openInputStream(view.getData())) {
			assertArrayEquals(menu, IOUtils.toByteArray(in));
		}

		// the first message opens with its inline image from the attachment provider
		row(thread, 1).findViewById(R.id.clickableLayout).performClick();
		waitFor(() -> Mailbox.shownBody(row(thread, 1)).contains("Shall we meet here?"));
		Matcher image = Pattern.compile("<img src=\"(" + AttachmentProvider.CONTENT_URI + "[^\"]+)\"")
				.matcher(Mailbox.shownBody(row(thread, 1)));
		assertTrue(Mailbox.shownBody(row(thread, 1)), image.find());
		try (InputStream in = thread.getContentResolver().openInputStream(Uri.parse(image.group(1)))) {
			assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, IOUtils.toByteArray(in));
		}
	}

	@Test
	public void openedMailTurnsReadInTheListAndOnTheServer() throws Exception {
		ConversationListActivity list = mailbox.openList(1);
		assertFalse(seen("Re: Lunch on Friday"));
		final MessageListBySubject thread = tap(list, "Re: Lunch on Friday");
		waitFor(() -> Mailbox.shownBody(row(thread, 0)).contains("The menu is attached."));
		waitFor(() -> seen("Re: Lunch on Friday"));
		assertTrue(local(mailbox.account, "INBOX", "Re: Lunch on Friday").isSet(Flag.SEEN));
		// the thread's other message is not open: it stays unread
		assertFalse(seen("Lunch on Friday"));
		thread.finish();
		waitFor(() -> {
			Cursor row = (Cursor) list.conversationListFragment.listView.getAdapter()
					.getItem(Mailbox.position(list, "Re: Lunch on Friday"));
			return row.getInt(row.getColumnIndex("read")) == 1;
		});
	}

	@Test
	public void quickReplyReachesEveryoneOfTheThread() throws Exception {
		final MessageListBySubject thread = openThread("Re: Lunch on Friday");
		EditText text = (EditText) thread.findViewById(R.id.quickly_reply_message_text);
		View send = thread.findViewById(R.id.reply_btn);
		assertEquals("快速回复全部:", text.getHint().toString());
		assertFalse(send.isEnabled());
		text.setText("See you at noon");
		assertTrue(send.isEnabled());
		send.performClick();
		assertEquals("", text.getText().toString());

		final GreenMailUser carol = mailbox.server.greenMail.setUser(Mailbox.CAROL, Mailbox.CAROL, Mailbox.PASSWORD);
		waitFor(() -> mailbox.serverMail(carol, "INBOX").size() == 1);
		MimeMessage sent = mailbox.server.greenMail.getManagers().getImapHostManager().getInbox(mailbox.bob)
				.getMessages().get(0).getMimeMessage();
		assertEquals("回复：Lunch on Friday", sent.getSubject());
		assertEquals(Mailbox.ALICE, ((InternetAddress) sent.getFrom()[0]).getAddress());
		assertEquals(Mailbox.BOB, ((InternetAddress) sent.getRecipients(Message.RecipientType.TO)[0]).getAddress());
		assertEquals(Mailbox.CAROL, ((InternetAddress) sent.getRecipients(Message.RecipientType.CC)[0]).getAddress());
		assertEquals("See you at noon", sent.getContent().toString().trim());
	}

	@Test
	public void bodyTheServerDoesNotGiveIsReported() throws Exception {
		ConversationListActivity list = mailbox.openList(1);
		mailbox.server.greenMail.stop();
		final MessageListBySubject thread = tap(list, "Re: Lunch on Friday");
		waitFor(() -> thread.getString(R.string.file_download_failed).equals(TestUi.toast()));
		assertFalse(Mailbox.shownBody(row(thread, 0)).contains("The menu is attached."));
		assertTrue(local(mailbox.account, "INBOX", "Re: Lunch on Friday").isSet(Flag.X_DOWNLOADED_PARTIAL));
	}

	/** Opens the reply options of the open message and picks one. */
	private static void replyOption(MessageListBySubject thread, int option) throws Exception {
		row(thread, 0).findViewById(R.id.replyBtnView).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment options = dialog(thread, "dialog_reply_options");
		ListView items = (ListView) options.getDialog().findViewById(R.id.itemList);
		items.performItemClick(items.getAdapter().getView(option, null, items), option, option);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> recipients(MessageCompose compose, int view) {
		List<String> addresses = new ArrayList<String>();
		for (Object address : ((TokenCompleteTextView) compose.findViewById(view)).getObjects()) {
			addresses.add(((Address) address).getAddress());
		}
		return addresses;
	}

	@Test
	public void replyReplyAllAndForwardOpenTheComposer() throws Exception {
		final MessageListBySubject thread = openThread("Re: Lunch on Friday");
		waitFor(() -> Mailbox.shownBody(row(thread, 0)).contains("The menu is attached."));

		replyOption(thread, 0);
		final MessageCompose reply = follow(thread, MessageCompose.class);
		waitFor(() -> ((EditText) reply.findViewById(R.id.subject)).getText().length() > 0);
		assertEquals("回复：Re: Lunch on Friday", ((EditText) reply.findViewById(R.id.subject)).getText().toString());
		assertEquals(Arrays.asList(Mailbox.BOB), recipients(reply, R.id.to));
		assertEquals(Arrays.asList(), recipients(reply, R.id.cc));

		replyOption(thread, 1);
		final MessageCompose replyAll = follow(thread, MessageCompose.class);
		waitFor(() -> ((EditText) replyAll.findViewById(R.id.subject)).getText().length() > 0);
		assertEquals(Arrays.asList(Mailbox.BOB), recipients(replyAll, R.id.to));
		assertEquals(Arrays.asList(Mailbox.CAROL), recipients(replyAll, R.id.cc));

		replyOption(thread, 2);
		final MessageCompose forward = follow(thread, MessageCompose.class);
		waitFor(() -> ((EditText) forward.findViewById(R.id.subject)).getText().length() > 0);
		assertEquals("转发：Re: Lunch on Friday", ((EditText) forward.findViewById(R.id.subject)).getText().toString());
		assertEquals(Arrays.asList(), recipients(forward, R.id.to));
	}

	@Test
	public void starMoveAndDeleteReachTheServer() throws Exception {
		Folder work = mailbox.server.serverFolder(Mailbox.ALICE, "Work");
		work.create(Folder.HOLDS_MESSAGES);
		final MessageListBySubject thread = openThread("Re: Lunch on Friday");
		waitFor(() -> Mailbox.shownBody(row(thread, 0)).contains("The menu is attached."));

		shadowOf(thread).clickMenuItem(R.id.action_star);
		waitFor(() -> flagged("Re: Lunch on Friday"));

		// the open message is deleted once confirmed: it goes to the trash and leaves the thread
		shadowOf(thread).clickMenuItem(R.id.action_delete);
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment confirm = dialog(thread, "dialog_delete_in_thread");
		confirm.getDialog().findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> mailbox.serverMail(mailbox.alice, "INBOX").equals(Arrays.asList("Lunch on Friday")));
		assertEquals(Arrays.asList("Re: Lunch on Friday"),
				mailbox.serverMail(mailbox.alice, mailbox.account.getTrashFolderName()));
		waitFor(() -> thread.messageAdapter.getCount() == 1);
		// the reply, opened by its reference in the trash, lists only itself
		MessageReference trashed = new MessageReference();
		trashed.accountUuid = mailbox.account.getUuid();
		trashed.folderName = mailbox.account.getTrashFolderName();
		trashed.uid = local(mailbox.account, trashed.folderName, "Re: Lunch on Friday").getUid();
		MessageListBySubject opened = TestUi.open(MessageListBySubject.createIntent(thread, trashed));
		assertEquals(1, opened.messageAdapter.getCount());
		Cursor listed = (Cursor) opened.messageAdapter.getItem(0);
		assertEquals("Re: Lunch on Friday", listed.getString(listed.getColumnIndex("subject")));

		// the last message moved elsewhere closes the thread
		row(thread, 0).findViewById(R.id.clickableLayout).performClick();
		waitFor(() -> Mailbox.shownBody(row(thread, 0)).contains("Shall we meet here?"));
		replyOption(thread, 3);
		DialogFragment folders = dialog(thread, "dialog_choose_folder");
		ListView items = (ListView) folders.getDialog().findViewById(R.id.itemList);
		assertEquals(1, items.getAdapter().getCount());
		assertEquals("Work", items.getAdapter().getItem(0));
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		assertTrue(thread.isFinishing());
		// copied to the folder, then deleted here
		waitFor(() -> mailbox.serverMail(mailbox.alice, "Work").equals(Arrays.asList("Lunch on Friday"))
				&& mailbox.serverMail(mailbox.alice, "INBOX").isEmpty());
	}

	private boolean flagged(String subject) throws Exception {
		return serverFlag(subject, Flags.Flag.FLAGGED);
	}

	private boolean seen(String subject) throws Exception {
		return serverFlag(subject, Flags.Flag.SEEN);
	}

	private boolean serverFlag(String subject, Flags.Flag flag) throws Exception {
		for (StoredMessage message : mailbox.server.greenMail.getManagers().getImapHostManager()
				.getInbox(mailbox.alice).getMessages()) {
			if (subject.equals(message.getMimeMessage().getSubject())) {
				return message.isSet(flag);
			}
		}
		return false;
	}

	/**
	 * An IBC-encrypted mail too large to be synced whole, with its key on the device: on a mobile network its
	 * download waits for the user's consent, which can be given once for all.
	 */
	@Test
	public void largeEncryptedMailAsksBeforeDownloadingOnAMobileNetwork() throws Exception {
		SecurityEngine.addUser(mailbox.app.getFilesDir().getParent(), Mailbox.ALICE, "ibc-pass", null);
		IbcUtil.getInstance().login(Mailbox.ALICE, "ibc-pass");
		ConnectivityManager network = (ConnectivityManager) mailbox.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		mailbox.deliver("Secret plans", "plans", "MIME-Version: 1.0\r\nContent-Type: application/pkcs7-mime;"
				+ " smime-type=enveloped-data; name=\"smime.p7m\"\r\nContent-Transfer-Encoding: base64\r\n",
				Base64.getMimeEncoder().encodeToString(menu));
		final MessageListBySubject thread = openThread("Secret plans", 2);
		final View download = row(thread, 0).findViewById(R.id.download_all);
		waitFor(() -> download.isShown());

		download.performClick();
		DialogFragment warning = dialog(thread, "dialog9");
		// the size to download is the one the server gave at the sync
		int size = local(mailbox.account, "INBOX", "Secret plans").getSize();
		assertTrue(size > menu.length);
		assertTrue(((TextView) warning.getDialog().findViewById(R.id.register_info)).getText().toString()
				.contains(CacheUtils.formatBytes(size)));
		// brought back by the system after its process was gone, the warning still answers
		Field shared = NetwokWarningFragment.class.getDeclaredField("account");
		shared.setAccessible(true);
		shared.set(null, null);
		MessageListBySubject restored = TestUi.recreated(thread);
		dialog(restored, "dialog9").getDialog().findViewById(R.id.cancle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(local(mailbox.account, "INBOX", "Secret plans").isSet(Flag.X_DOWNLOADED_PARTIAL));

		final View again = row(restored, 0).findViewById(R.id.download_all);
		waitFor(() -> again.isShown());
		again.performClick();
		warning = dialog(restored, "dialog9");
		((CheckBox) warning.getDialog().findViewById(R.id.cb_netwrok_warning)).setChecked(true);
		warning.getDialog().findViewById(R.id.finish).performClick();
		waitFor(() -> local(mailbox.account, "INBOX", "Secret plans").isSet(Flag.X_DOWNLOADED_FULL));
		AccountManager.getInstance(mailbox.app).resetState();
		assertTrue(AccountManager.getInstance(mailbox.app).findAccountByEmail(Mailbox.ALICE).isDownloadOnMobileAllowed());
	}
}
