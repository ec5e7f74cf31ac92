package net.renrira.secmail.activity;

import static net.renrira.secmail.TestUi.follow;
import static net.renrira.secmail.TestUi.open;
import static net.renrira.secmail.TestUi.started;
import static net.renrira.secmail.activity.Mailbox.subjects;
import static net.renrira.secmail.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import net.renrira.secmail.AccountManager;
import net.renrira.secmail.ProtocolActivity;
import net.renrira.secmail.R;
import net.renrira.secmail.activity.setup.AccountSetupLogin;
import net.renrira.secmail.activity.setup.AppAboutActivity;
import net.renrira.secmail.activity.setup.DisclaimerActivity;
import net.renrira.secmail.activity.setup.HelpImproveActivity;

/**
 * The launcher's splash and its links, and the database upgrade screen, each ending in the conversation
 * list (or the account setup when there is no account).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartTest {
	private Mailbox mailbox;

	@Before
	public void setUp() throws Exception {
		mailbox = new Mailbox();
	}

	@After
	public void tearDown() throws Exception {
		mailbox.stop();
	}

	/** The launcher of the manifest. */
	private ActivityController<AppStart> launch() {
		Intent intent = mailbox.app.getPackageManager().getLaunchIntentForPackage(mailbox.app.getPackageName());
		assertEquals(AppStart.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AppStart.class, intent);
	}

	@Test
	public void splashEndsInTheConversationListOfTheAccount() throws Exception {
		mailbox.account();
		mailbox.deliver("Lunch on Friday", "lunch", "", "Shall we meet at noon?");
		// the splash runs (1 s) as soon as the screen shows
		AppStart start = launch().setup().get();
		Intent next = started(start, ConversationListActivity.class);
		assertTrue(next.getBooleanExtra(ConversationListActivity.STARTUP_EXTRA, false));
		assertTrue(start.isFinishing());
		// the help-improve box, checked, turns About's switch on
		waitFor(() -> AccountManager.getInstance(start).getPreferences()
				.getBoolean(AppAboutActivity.PREF_USER_EXPERIENCE, false));
		final ConversationListActivity list = open(next);
		waitFor(() -> subjects(list).equals(Arrays.asList("Lunch on Friday")));
	}

	@Test
	public void withoutAnAccountTheStartLeadsToTheAccountSetup() throws Exception {
		AppStart start = launch().setup().get();
		ConversationListActivity list = follow(start, ConversationListActivity.class);
		assertTrue(list.isFinishing());
		AccountSetupLogin setup = follow(list, AccountSetupLogin.class);
		assertTrue(setup.findViewById(R.id.emailAddress).isShown());
	}

	/**
	 * Each link opens its page; one opened during the splash keeps the list back until the user returns from it.
	 */
	@Test
	public void linksOpenTheirPagesAndTheListWaitsForTheReturn() throws Exception {
		mailbox.account();
		// About's switch is off; the help-improve box shows it and keeps it
		AccountManager.getInstance(mailbox.app).getPreferences().edit()
				.putBoolean(AppAboutActivity.PREF_USER_EXPERIENCE, false).commit();
		// resumed, but the splash does not run before the screen shows
		ActivityController<AppStart> controller = launch().create().start().postCreate(null).resume();
		AppStart start = controller.get();
		assertFalse(((CheckBox) start.findViewById(R.id.cb_agree)).isChecked());
		start.findViewById(R.id.btn_protocol_user).performClick();
		Intent agreement = started(start, ProtocolActivity.class);
		start.findViewById(R.id.btn_protocol).performClick();
		Intent disclaimer = started(start, DisclaimerActivity.class);
		start.findViewById(R.id.checkContainer).performClick();
		Intent helpImprove = started(start, HelpImproveActivity.class);

		controller.pause().visible();
		assertNull(shadowOf(start).getNextStartedActivity());
		controller.resume();
		started(start, ConversationListActivity.class);
		assertTrue(start.isFinishing());
		waitFor(() -> !AccountManager.getInstance(start).getPreferences()
				.getBoolean(AppAboutActivity.PREF_USER_EXPERIENCE, true));

		assertText(open(agreement), R.id.disclaimer_tv, R.string.user_protocol);
		assertText(open(disclaimer), R.id.disclaimer_tv, R.string.disclaimer_content_ibc);
		assertEquals(start.getString(R.string.title_activity_help_improve), open(helpImprove).getActionBar().getTitle());
	}

	private static void assertText(Activity page, int view, int text) {
		assertTrue(((TextView) page.findViewById(view)).getText().toString()
				.startsWith(page.getString(text).substring(0, 4)));
	}

	@Test
	public void aStartWithAnOlderDatabaseShowsTheUpgradeOfEachAccountThenOpensTheList() throws Exception {
		// what an older version left: the account's database at version 0, before the store's tables
		mailbox.app.openOrCreateDatabase(mailbox.account().getUuid() + ".db", 0, null).close();
		final UpgradeDatabases upgrade = follow(launch().setup().get(), UpgradeDatabases.class);
		waitFor(() -> upgrade.isFinishing());
		assertEquals(upgrade.getString(R.string.upgrade_database_format, Mailbox.ALICE),
				upgrade.upgradeText.getText().toString());
		assertTrue(started(upgrade, ConversationListActivity.class)
				.getBooleanExtra(ConversationListActivity.STARTUP_EXTRA, false));
		// upgraded: the next start goes straight to the list
		started(launch().setup().get(), ConversationListActivity.class);
	}
}
