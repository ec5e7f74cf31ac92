package net.renrira.secmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the screens as a user does: clicks on what a view shows, follows the started intents,
 * reads toasts and dialogs, and lets the main looper run while the background work of a screen
 * (AsyncTasks, the controller's worker, requests to the stand-ins) goes on.
 */
public final class TestUi {
    private TestUi() {
    }

    /**
     * Runs the main looper until the condition holds (a condition that holds at once runs nothing);
     * fails after 30 s.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor("the condition", condition);
    }

    /** Runs the main looper and its clock while the background work (loaders, tasks, filters) comes back. */
    public static void settle(int ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles until the condition holds (30 s at most), then once more for what it posted. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            settle(20);
        }
        settle(0);
        assertTrue(condition.call());
    }

    /** Clicks the shown view of the root whose text is the string resource. */
    public static void clickText(View root, int text) {
        View view = findText(root, root.getContext().getString(text));
        assertNotNull("no view shows " + root.getContext().getString(text), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void clickText(Activity activity, int text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    /** The shown view under the root whose text is this, or null. */
    public static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    public static void type(DialogFragment dialog, int id, String text) {
        type(dialog.getDialog().getWindow().getDecorView(), id, text);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(DialogFragment dialog, int id) {
        click(dialog.getDialog().getWindow().getDecorView(), id);
    }

    /** Builds (create, start, resume, visible, focused) the activity an intent names, as the system starts it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        assertNotNull(intent.getComponent());
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
    }

    /** The screen built again from its saved state, as the system does after a rotation or the process's end. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreated(T activity) {
        Bundle saved = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(activity, saved);
        return (T) Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(saved).get();
    }

    /** The next activity the screen starts, once it has started one. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(activity.getClass().getSimpleName() + " to start a screen",
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The next activity the screen starts, which must be of the given class. */
    public static Intent started(Activity from, Class<? extends Activity> expected) throws Exception {
        Intent next = nextStarted(from);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The activity that the screen starts next, which must be of the given class, built. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
        return open(started(from, expected));
    }

    /** The text of the latest toast (ToastHelper shows it in textViewInfo), or null. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            return ((TextView) toast.getView().findViewById(R.id.textViewInfo)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    public static void waitForToast(final String text) throws Exception {
        waitFor("the toast " + text, () -> text.equals(toast()));
    }

    /** The shown dialog that was opened last. */
    public static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The dialog fragment shown under the tag, once it shows. */
    public static DialogFragment dialog(final Activity activity, final String tag) throws Exception {
        final DialogFragment[] found = new DialogFragment[1];
        waitFor("the dialog " + tag,
                () -> (found[0] = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)) != null
                        && found[0].getDialog() != null && found[0].getDialog().isShowing());
        return found[0];
    }

    /** Presses a button (AlertDialog.BUTTON_*) of a shown dialog fragment. */
    public static void press(DialogFragment dialog, int which) {
        ((AlertDialog) dialog.getDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
