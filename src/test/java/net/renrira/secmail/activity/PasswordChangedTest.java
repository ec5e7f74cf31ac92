package net.renrira.secmail.activity;

import static net.renrira.secmail.TestUi.open;
import static net.renrira.secmail.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.TestUi;
import net.renrira.secmail.store.AccountInfoLoader;

/**
 * The list's background re-check of the stored password (SettingsCheckTask) finds it refused by the server and
 * asks for the new one, which the account keeps.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PasswordChangedTest {
	private Mailbox mailbox;

	@Before
	public void setUp() throws Exception {
		mailbox = new Mailbox();
		mailbox.account();
	}

	@After
	public void tearDown() throws Exception {
		mailbox.stop();
	}

	@Test
	public void refusedPasswordIsAskedForAgainAndSaved() throws Exception {
		mailbox.alice.setPassword("changed");
		open(new Intent(mailbox.app, ConversationListActivity.class));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(Mailbox.ALICE, ((TextView) dialog.findViewById(R.id.tv_email)).getText().toString());

		// an empty password is refused and the dialog stays
		dialog.findViewById(R.id.finish).performClick();
		assertEquals("密码不能为空", TestUi.toast());
		assertTrue(dialog.isShowing());

		((EditText) dialog.findViewById(R.id.et_password)).setText("changed");
		dialog.findViewById(R.id.finish).performClick();
		assertFalse(dialog.isShowing());
		AccountManager.getInstance(mailbox.app).resetState();
		Account saved = AccountManager.getInstance(mailbox.app).findAccountByEmail(Mailbox.ALICE);
		assertEquals("changed", AccountInfoLoader.parseStoreUri(saved.getStoreUri()).password);
		assertEquals(Mailbox.ALICE + ":changed", Uri.parse(saved.getTransportUri()).getUserInfo());
	}
}
