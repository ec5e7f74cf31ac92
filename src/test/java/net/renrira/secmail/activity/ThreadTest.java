package net.renrira.secmail.activity;

import static net.renrira.secmail.activity.Mailbox.open;
import static net.renrira.secmail.activity.Mailbox.started;
import static net.renrira.secmail.activity.Mailbox.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Base64;
import java.util.Random;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import net.renrira.secmail.R;
import net.renrira.secmail.provider.AttachmentProvider;
import net.renrira.secmail.settings.check.LocalMessage;
import net.renrira.secmail.store.Flag;
import net.renrira.secmail.view.AttachmentView;
import net.renrira.secmail.view.SingleMessageView;

/**
 * M5 and M6: a conversation of the list opened as a thread (MessageListBySubject) with its mail on GreenMail, and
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
		mailbox.deliver("Re: Lunch on Friday", "menu", "In-Reply-To: <lunch@secmail.test>\r\nMIME-Version: 1.0\r\n"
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
		ConversationListActivity list = mailbox.openList(1);
		ListView rows = list.conversationListFragment.listView;
		int position = Mailbox.position(list, subject);
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		return open(started(list, MessageListBySubject.class));
	}

	/** The stored message of that subject in the folder, null if none. */
	private LocalMessage local(String folder, String subject) throws Exception {
		for (LocalMessage message : mailbox.account.getLocalStore().getFolder(folder).getMessages()) {
			if (subject.equals(message.getSubject())) {
				return message;
			}
		}
		return null;
	}

	/** The thread's row of a message, top down (the newest first). */
	private static SingleMessageView row(MessageListBySubject thread, int position) {
		return (SingleMessageView) thread.messageListView.getChildAt(position);
	}

	private static String html(SingleMessageView row) {
		return shadowOf(row.messageWebView).getLastLoadDataWithBaseURL() == null ? ""
				: shadowOf(row.messageWebView).getLastLoadDataWithBaseURL().data;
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
		waitFor(() -> html(row(thread, 0)).contains("The menu is attached."));
		assertTrue(local("INBOX", "Re: Lunch on Friday").isSet(Flag.X_DOWNLOADED_FULL));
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
		waitFor(() -> html(row(thread, 1)).contains("Shall we meet here?"));
		assertTrue(html(row(thread, 1)), html(row(thread, 1)).contains("<img src=\"" + AttachmentProvider.CONTENT_URI));
	}
}
