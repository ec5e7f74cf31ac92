package net.renrira.secmail.activity;

import static net.renrira.secmail.activity.Mailbox.subjects;
import static net.renrira.secmail.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jakarta.mail.Flags;
import jakarta.mail.Folder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import net.renrira.secmail.R;
import net.renrira.secmail.TestMailServer;
import net.renrira.secmail.view.pulltorefresh.PullToRefreshListView;

/**
 * The conversation list's folder drawer (a folder, the starred and unread views, the unified inbox) and
 * its local search, on alice's mail synced from GreenMail.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ConversationListActivityTest {
	private Mailbox mailbox;

	@Before
	public void setUp() throws Exception {
		mailbox = new Mailbox();
		mailbox.account();
		mailbox.deliver("Lunch on Friday", "lunch", "", "Shall we meet at noon?");
		mailbox.deliver("Quarterly report", "report", "", "The figures for the board.");
		mailbox.deliver("Party", "party", "", "Bring a cake.");
		Folder inbox = mailbox.server.serverFolder(Mailbox.ALICE, "INBOX");
		inbox.getMessages()[0].setFlag(Flags.Flag.FLAGGED, true);
		inbox.getMessages()[1].setFlag(Flags.Flag.SEEN, true);
	}

	@After
	public void tearDown() throws Exception {
		mailbox.stop();
	}

	/** The drawer's rows as "label count". */
	private static List<String> drawer(ConversationListActivity list) {
		ListView rows = (ListView) list.findViewById(R.id.drawer_list);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			shown.add((((TextView) row.findViewById(R.id.text)).getText() + " "
					+ ((TextView) row.findViewById(R.id.num)).getText()).trim());
		}
		return shown;
	}

	/** Opens the drawer with the home button, taps the row with that label and waits for its list. */
	private static void choose(final ConversationListActivity list, String label) throws Exception {
		shadowOf(list).clickMenuItem(android.R.id.home);
		assertTrue(list.findViewById(R.id.drawer_list_container).isShown());
		ListView rows = (ListView) list.findViewById(R.id.drawer_list);
		List<String> labels = new ArrayList<String>();
		for (String row : drawer(list)) {
			labels.add(row.replaceAll(" \\d+$", ""));
		}
		int position = labels.indexOf(label);
		assertTrue(label + " not in " + labels, position >= 0);
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		assertFalse(list.findViewById(R.id.drawer_list_container).isShown());
		waitFor(() -> list.folderTask.getStatus() == AsyncTask.Status.FINISHED);
	}

	@Test
	public void drawerOpensAFolderAndTheStarredAndUnreadViews() throws Exception {
		Folder work = mailbox.server.serverFolder(Mailbox.ALICE, "Work");
		work.create(Folder.HOLDS_MESSAGES);
		work.appendMessages(mailbox.server.serverFolder(Mailbox.ALICE, "INBOX").getMessages(2, 2));
		final ConversationListActivity list = mailbox.openList(3);
		waitFor(() -> drawer(list).equals(Arrays.asList("收件箱 2", "Work", "发件箱", "草稿箱", "已发送", "已删除",
				"星标邮件 1", "未读邮件 2", "添加邮箱")));

		choose(list, "Work");
		assertEquals("Work", list.getActionBar().getTitle());
		// the folder's mail comes with a pull
		((PullToRefreshListView) list.findViewById(R.id.list)).setRefreshing();
		waitFor(() -> subjects(list).equals(Arrays.asList("Quarterly report")));

		choose(list, "星标邮件");
		waitFor(() -> subjects(list).equals(Arrays.asList("Lunch on Friday")));
		choose(list, "未读邮件");
		waitFor(() -> subjects(list).equals(Arrays.asList("Party", "Lunch on Friday")));
		// back leaves the view for the inbox
		list.onBackPressed();
		waitFor(() -> subjects(list).size() == 3);
	}

	@Test
	public void drawerOpensAnotherAccountAndTheUnifiedInbox() throws Exception {
		mailbox.server.account(Mailbox.BOB);
		TestMailServer.deliver(mailbox.bob, "From: " + Mailbox.CAROL + "\r\nTo: " + Mailbox.BOB
				+ "\r\nSubject: Tickets\r\n\r\nTwo seats.\r\n");
		final ConversationListActivity list = mailbox.openList(3);

		choose(list, Mailbox.BOB);
		waitFor(() -> subjects(list).equals(Arrays.asList("Tickets")));
		choose(list, "全部收件箱");
		waitFor(() -> subjects(list).size() == 4);
		assertTrue(subjects(list).containsAll(Arrays.asList("Tickets", "Party", "Quarterly report", "Lunch on Friday")));
		waitFor(() -> drawer(list).equals(Arrays.asList("全部收件箱", "星标邮件 1", "未读邮件 3", Mailbox.ALICE,
				Mailbox.BOB, "添加邮箱")));
	}

	@Test
	public void searchFindsBySenderSubjectOrBody() throws Exception {
		mailbox.deliverRaw("From: Carol <" + Mailbox.CAROL + ">\r\nTo: " + Mailbox.ALICE
				+ "\r\nSubject: Cake recipe\r\n\r\nFlour and eggs.\r\n");
		final ConversationListActivity list = mailbox.openList(4);
		shadowOf(list).clickMenuItem(R.id.action_search);
		assertTrue(list.findViewById(R.id.search_container).isShown());
		assertFalse(list.getActionBar().isShowing());
		EditText text = (EditText) list.findViewById(R.id.search_edit);
		Button scope = (Button) list.findViewById(R.id.maskbutton);

		// sender, subject and body together
		search(list, text, "cake", "Cake recipe", "Party");
		scope.performClick();
		assertEquals("搜索范围：发件人", scope.getText().toString());
		search(list, text, "carol", "Cake recipe");
		scope.performClick();
		search(list, text, "cake", "Cake recipe");
		scope.performClick();
		search(list, text, "noon", "Lunch on Friday");

		list.findViewById(R.id.cancel_search).performClick();
		assertFalse(list.findViewById(R.id.search_container).isShown());
		waitFor(() -> subjects(list).size() == 4);
	}

	/** Types the text into the search bar, waits for the found conversations, then empties the bar. */
	private static void search(final ConversationListActivity list, EditText text, String query,
			String... found) throws Exception {
		text.setText(query);
		final List<String> expected = Arrays.asList(found);
		waitFor(() -> subjects(list).equals(expected));
		text.setText("");
	}
}
