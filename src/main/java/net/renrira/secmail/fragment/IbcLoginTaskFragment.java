/*
 * Runs the login for one user as an AsyncTask held in a headless, retained fragment, so the task
 * survives activity recreation. onCreate reads userId, password and an optional MemberInfo from
 * the arguments. It starts IbcLoginWithKeyTask when the MemberInfo is present and IbcLoginTask
 * otherwise. The activity field follows attach and detach, and dismissing the progress dialog
 * cancels whichever tasks exist.
 */
package net.renrira.secmail.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import net.renrira.secmail.crypto.MemberInfo;
import net.renrira.secmail.helper.Logger;
import net.renrira.secmail.common.util.CacheUtils;

public class IbcLoginTaskFragment extends Fragment implements ProgressDialogCallback {
    public static final String TASK_FRAGMENT_TAG = "ibc_task_fragment";
    public static final String PROGRESS_DIALOG_TAG = "ibc_login_process_dialog";

    /**
     * Set in onAttach and cleared in onDetach, so it is null while the retained fragment sits
     * between activities.
     */
    Activity activity;

    String account;

    private MemberInfo decryptor;

    private IbcLoginTask loginTask;
    private IbcLoginWithKeyTask loginWithDecryptorTask;

    /**
     * Cancels both kinds of task through CacheUtils; a reference that is still null is skipped.
     */
    public final void cancelTasks() {
        if (loginTask != null) {
            Logger.d("TAGD", "IBCLoginTask 被取消");
            CacheUtils.cancelTask(loginTask);
        }

        if (loginWithDecryptorTask != null) {
            CacheUtils.cancelTask(loginWithDecryptorTask);
        }
    }

    public final void startLogin(String username, String password) {
        // A call while a task is pending or running does nothing; a finished task is replaced by a
        // new one.
        if (loginTask == null || loginTask.getStatus() == AsyncTask.Status.FINISHED) {
            // Above API 11 the task goes on THREAD_POOL_EXECUTOR, so it runs alongside other
            // AsyncTasks instead of queuing behind them on the default serial executor.
            if (Build.VERSION.SDK_INT > 11) {
                loginTask = (IbcLoginTask) new IbcLoginTask(this, username, password)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                loginTask = (IbcLoginTask) new IbcLoginTask(this, username, password).execute();
            }
        }
    }

    public final void startLogin(String username, String password, MemberInfo decryptor) {
        if (loginWithDecryptorTask == null || loginWithDecryptorTask.getStatus() == AsyncTask.Status.FINISHED) {
            if (Build.VERSION.SDK_INT > 11) {
                loginWithDecryptorTask = (IbcLoginWithKeyTask) new IbcLoginWithKeyTask(this, username, password, decryptor)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                loginWithDecryptorTask = (IbcLoginWithKeyTask) new IbcLoginWithKeyTask(this, username, password, decryptor).execute();
            }
        }
    }

    @Override
    public final void onProgressDialogDismissed(ProgressDialogFragment dialog) {
        cancelTasks();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this instance and its running task across configuration changes.
        // onCreate therefore runs once per instance, so the login starts once.
        setRetainInstance(true);
        Bundle arguments = getArguments();
        String username = arguments.getString("userId");
        String password = arguments.getString("password");
        decryptor = (MemberInfo) arguments.getSerializable("decryptor");
        if (decryptor == null) {
            startLogin(username, password);
        } else {
            startLogin(username, password, decryptor);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }
}
