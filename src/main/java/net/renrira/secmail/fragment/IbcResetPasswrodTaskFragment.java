/*
 * Runs one password-reset request as a ResetPasswordTask inside a retained headless fragment.
 * onCreate resolves the account from the uuid argument and starts the task with the new password,
 * email code, mobile code and status from the arguments. startReset can be called again later with
 * fresh values. getResultTarget picks the result listener: the target fragment first, then the
 * attached activity, whichever implements ResetPasswordListener.
 */
package net.renrira.secmail.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.common.util.CacheUtils;

public class IbcResetPasswrodTaskFragment extends Fragment implements
        ProgressDialogCallback {
    String code;
    private ResetPasswordTask resetTask; 		// 重置密码任务
    private Account account; 					// 需要重置证书的账号
    Activity activity;							// 用于弹出对话框

    /**
     * Public because the login dialog uses it as the tag of the reset dialog it shows and looks
     * up.
     */
    public static final String RESET_DIALOG_TAG = "tag_reset_pwd_dialog_fragment";
    private static final String PROGRESS_DIALOG_TAG = "tag_reset_password_process_dialog";

    /**
     * 取消重置密码任务
     */
    private void cancelResetTask() {
        if (resetTask != null) {
            CacheUtils.cancelTask(resetTask);
            resetTask = null;
        }
    }

    /**
     * 获取接收结果的对象
     */
    ResetPasswordListener getResultTarget() {
        // Returns null when neither the target fragment nor the activity implements
        // ResetPasswordListener, including when the fragment is detached with no target; callers
        // must handle null.
        ResetPasswordListener target;
        if (getTargetFragment() != null &&
                getTargetFragment() instanceof ResetPasswordListener) {
            target = (ResetPasswordListener) getTargetFragment();
        } else if (activity != null &&
                activity instanceof ResetPasswordListener) {
            target = (ResetPasswordListener) activity;
        } else {
            target = null;
        }

        return target;

    }

    /**
     * 开始重置密码任务
     */
    public final void startReset(String account, String newPassword,
                                 String emailCode, String mobileCode, int status) {
        // A call while a task is pending or running does nothing; a finished or cleared task is
        // replaced.
        if (resetTask == null || resetTask.getStatus() == AsyncTask.Status.FINISHED) {
            // Above API 11 the task runs on THREAD_POOL_EXECUTOR rather than queuing on the
            // default serial executor.
            if (Build.VERSION.SDK_INT > 11) {
                resetTask = (ResetPasswordTask) new ResetPasswordTask(this, account, emailCode, newPassword, mobileCode, status)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                resetTask = (ResetPasswordTask) new ResetPasswordTask(this, account, emailCode, newPassword, mobileCode, status)
                        .execute();
            }
        }
    }

    /**
     * 进度框取消时取消后台任务
     */
    @Override
    public final void onProgressDialogDismissed(ProgressDialogFragment dialog) {
        // The reference is also set to null, so the next startReset always creates a new task.
        if (resetTask != null) {
            CacheUtils.cancelTask(resetTask);
            resetTask = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps the running task across configuration changes, and onCreate, which
        // starts it, runs once per instance.
        setRetainInstance(true);
        Bundle arguments = getArguments();
        // Uses the activity field, which onAttach sets before onCreate runs.
        AccountManager accountManager = AccountManager.getInstance(activity);
        account = accountManager.getAccount(
                arguments.getString("account_uuid"));
        // The task receives the account's email, not the uuid that the arguments carry.
        startReset(account.getEmail(),
                arguments.getString("new_password"),
                arguments.getString("email_code"),
                arguments.getString("mobile_code"),
                arguments.getInt("status"));

    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

}
