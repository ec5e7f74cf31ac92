package net.renrira.secmail.update;

import static net.renrira.secmail.TestUi.click;
import static net.renrira.secmail.TestUi.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.TestUi;
import net.renrira.secmail.activity.ConversationListActivity;
import net.renrira.secmail.activity.setup.AppAboutActivity;
import net.renrira.stubs.LocalNameService;
import net.renrira.stubs.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The daily update check of the conversation list and the manual one on About, the prompt,
 * the ranged download (resumed where a former one stopped), the checksum and the install prompt,
 * against the update server stand-in under the code's host names.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final String DIALOG = "UpdateDownloadDialogFragment";

    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] apk = new byte[300000];
    private UpdateServer server;

    @Before
    public void startServer() throws Exception {
        new Random(7).nextBytes(apk);
        LocalNameService.point();
        // the package goes to the shared Downloads folder, which Robolectric keeps in the test's dirs
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new UpdateServer(UpdateCheckTask.DES_KEY).start();
        UpdateCheckTask.primaryUpdateUrl = server.infoUrl();
        UpdateCheckTask.backupUpdateUrl = server.infoUrl();
        // a new process: no download of an earlier test goes on
        UpdateDownloader.clearInstance();
        AccountManager accounts = AccountManager.getInstance(app);
        Account account = accounts.newAccount();
        account.setEmail("bob@secmail.test");
        account.setStoreUri("imap+ssl+://bob%40secmail.test:pw@imap.secmail.test:1");
        account.setTransportUri("smtp+ssl+://bob%40secmail.test:pw@smtp.secmail.test:1");
        account.save(accounts);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** The conversation list as the app opens it, with the update prompt its check brings, or null. */
    private Activity openList() throws Exception {
        Intent start = new Intent(app, ConversationListActivity.class).putExtra(ConversationListActivity.STARTUP_EXTRA, true);
        return Robolectric.buildActivity(ConversationListActivity.class, start).setup().get();
    }

    private static Dialog awaitPrompt(final Activity screen) throws Exception {
        Dialog prompt = TestUi.dialog(screen, DIALOG).getDialog();
        // the downloader is ready once the prompt shows its progress
        waitFor("the downloader", () -> "%".equals(progress(prompt).replaceAll("\\d", "")));
        return prompt;
    }

    private static String progress(Dialog prompt) {
        return TestUi.text(prompt, R.id.updateProgressText);
    }

    private static String updateButton(Dialog prompt) {
        return TestUi.text(prompt, R.id.update);
    }

    /** "Update": on mobile data the app asks first; the download then runs to its end. */
    private static void download(Dialog prompt) throws Exception {
        click(prompt.getWindow().getDecorView(), R.id.update);
        Dialog mobileData = ShadowDialog.getLatestDialog();
        assertEquals("发现您未连接wifi网络，是否继续更新？", TestUi.text(mobileData, R.id.confirm_message));
        click(mobileData.getWindow().getDecorView(), R.id.btn_confirm);
        final String finished = prompt.getContext().getString(R.string.update_download_finish);
        waitFor("the download", () -> finished.equals(updateButton(prompt)));
        assertEquals("100%", progress(prompt));
    }

    /** "Install": the package is checked, then handed to the installer (or refused). */
    private static void install(Dialog prompt) {
        click(prompt.getWindow().getDecorView(), R.id.update);
    }

    @Test
    public void theDailyCheckOffersTheNewVersionWhosePackageIsCheckedAndInstalled() throws Exception {
        server.publish(2, "2.0", "faster sync", apk, "");
        final Activity list = openList();
        Dialog prompt = awaitPrompt(list);
        assertEquals("2.0", TestUi.text(prompt, R.id.versionName));
        assertEquals("faster sync", TestUi.text(prompt, R.id.newFeaturesText));

        download(prompt);
        install(prompt);
        waitFor("the installer", () -> shadowOf(list).peekNextStartedActivity() != null);
        Intent installer = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File file = new File(installer.getData().getPath());
        assertTrue(file.getPath().startsWith(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertNull(((Secmail) app).getUpdateInfo());
    }

    @Test
    public void aPackageOver20MiBIsDownloadedToTheInstallPrompt() throws Exception {
        byte[] big = new byte[21 << 20]; // bytes * 100 no longer fit an int
        new Random(7).nextBytes(big);
        server.publish(2, "2.0", "faster sync", big, "");
        final Activity list = openList();
        Dialog prompt = awaitPrompt(list);
        download(prompt);
        install(prompt);
        waitFor("the installer", () -> shadowOf(list).peekNextStartedActivity() != null);
    }

    @Test
    public void aPromptPutOffIsNotRepeatedTheSameDayButTheNextDay() throws Exception {
        server.publish(2, "2.0", "faster sync", apk, "");
        Activity list = openList();
        Dialog prompt = awaitPrompt(list);
        click(prompt.getWindow().getDecorView(), R.id.cancle);
        assertFalse(prompt.isShowing());

        final Activity again = openList();
        final ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor("the check to end", () -> background.getActiveCount() == 0 && background.getQueue().isEmpty());
        assertNull(again.getFragmentManager().findFragmentByTag(DIALOG));

        Secmail.setLastUpdateCheckTime(System.currentTimeMillis() - 86400000L);
        awaitPrompt(openList());
    }

    @Test
    public void aDownloadStoppedEarlierGoesOnFromWhereItStopped() throws Exception {
        server.publish(2, "2.0", "faster sync", apk, "");
        // what a download cancelled at a third leaves: its block row and the bytes it wrote
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + "/360jiamiyou/secmail.apk";
        int done = apk.length / 3;
        new File(path).getParentFile().mkdirs();
        RandomAccessFile partial = new RandomAccessFile(path, "rw");
        partial.setLength(apk.length);
        partial.write(apk, 0, done);
        partial.close();
        DownloadDatabase.getInstance(app).insertThreads(Collections.singletonList(
                new DownloadBlock(0, 0, apk.length - 1, done, server.packageUrl())));

        final Activity list = openList();
        Dialog prompt = awaitPrompt(list);
        assertEquals("33%", progress(prompt));
        // the bytes before the stop are not fetched again: the server's differ from now on, and
        // the file still has to match the checksum of the offered package
        byte[] changedStart = apk.clone();
        changedStart[done / 2] ^= 1;
        server.publish(2, "2.0", "faster sync", changedStart, "");
        download(prompt);
        install(prompt);
        waitFor("the installer", () -> shadowOf(list).peekNextStartedActivity() != null);
        assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void aPackageThatDoesNotMatchItsChecksumIsRefusedAndFetchedAgain() throws Exception {
        server.publish(2, "2.0", "faster sync", apk, "");
        final Activity list = openList();
        Dialog prompt = awaitPrompt(list);
        byte[] other = apk.clone();
        other[1000] ^= 1;
        server.publish(2, "2.0", "faster sync", other, "");

        download(prompt);
        install(prompt);
        waitFor("the refusal", () -> "安装文件校验失败".equals(TestUi.toast()));
        assertNull(shadowOf(list).getNextStartedActivity());
        // the refused file goes and a new download starts at once; it runs to its end here, so that
        // none of its progress reaches the main looper while the next test sets up
        TestUi.await(() -> UpdateDownloader.instance != null && UpdateDownloader.instance.finishedThreads == 1);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "360jiamiyou/secmail.apk");
        assertArrayEquals(other, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void theManualCheckOnAboutTellsTheLatestVersionOrOffersTheNewOne() throws Exception {
        server.publish(1, "1.0", "this one", apk, "");
        final AppAboutActivity about = Robolectric.buildActivity(AppAboutActivity.class).setup().get();
        View check = about.findViewById(R.id.settings_certificate_check);
        check.performClick();
        waitFor("the answer", () -> "当前已经是最新版本".equals(TestUi.toast()));
        assertNull(about.getFragmentManager().findFragmentByTag(DIALOG));
        assertEquals(View.GONE, about.findViewById(R.id.settings_certificate_install).getVisibility());

        server.publish(2, "2.0", "faster sync", apk, "");
        check.performClick();
        Dialog prompt = awaitPrompt(about);
        assertEquals("2.0", TestUi.text(prompt, R.id.versionName));
        assertEquals(View.VISIBLE, about.findViewById(R.id.settings_certificate_install).getVisibility());
    }
}
