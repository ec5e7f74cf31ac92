package net.renrira.secmail;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.renrira.secmail.controller.MessagingController;
import net.renrira.secmail.controller.MessagingListener;

/**
 * Drives the screens as a user would for the tests: runs the main looper while the background work
 * (AsyncTask, controller threads) goes on, follows started intents, finds dialogs.
 */
public final class ScreenDriver {
    private ScreenDriver() {
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** The next activity the screen starts, once it has started one. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds (create, start, resume, visible) the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        assertNotNull(intent.getComponent());
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next started activity, which must be of the given type, built. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        Intent next = nextStarted(from);
        if (!type.getName().equals(next.getComponent().getClassName())) {
            fail("Started " + next.getComponent().getClassName() + ", not " + type.getName());
        }
        return open(next);
    }

    /** The dialog fragment shown under the tag, once it shows. */
    public static DialogFragment dialog(final Activity activity, final String tag) throws Exception {
        final DialogFragment[] found = new DialogFragment[1];
        waitFor(() -> (found[0] = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)) != null
                && found[0].getDialog() != null && found[0].getDialog().isShowing());
        return found[0];
    }

    /** Presses a button (AlertDialog.BUTTON_*) of a shown dialog fragment. */
    public static void press(DialogFragment dialog, int which) {
        ((AlertDialog) dialog.getDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the controller finish the work the screens gave it (its one worker thread would go on
     * into the next test's application), then closes the server connections the accounts hold,
     * so that the test's servers stop at once.
     */
    public static void releaseAccounts() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        MessagingController controller = MessagingController.getInstance(app);
        Account[] accounts = AccountManager.getInstance(app).getAccounts();
        for (int round = 0; round < 2 && accounts.length > 0; round++) {
            final CountDownLatch done = new CountDownLatch(1);
            controller.listFolders(accounts[0], false, new MessagingListener() {
                @Override
                public void listFoldersFinished(Account account) {
                    done.countDown();
                }

                @Override
                public void listFoldersFailed(Account account, String message) {
                    done.countDown();
                }
            });
            done.await(20, TimeUnit.SECONDS);
        }
        for (Account account : accounts) {
            controller.releaseAccount(account);
        }
    }

    /** The text of the last toast (ToastHelper shows its text in a view of its own). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.textViewInfo)).getText().toString();
    }

    public static void type(Activity activity, int viewId, String text) {
        ((TextView) activity.findViewById(viewId)).setText(text);
    }
}
