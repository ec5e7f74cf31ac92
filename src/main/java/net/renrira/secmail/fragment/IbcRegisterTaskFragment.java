/*
 * Registers one user in a retained headless fragment. onCreate reads userId, password and guid,
 * builds an IbcRegisterMailboxListener around this fragment and starts IbcRegisterTask with them.
 * The listener is registered with MessagingController only between onResume and onPause. The flags
 * cancelled and timedOut are set through startRegister() and startNetworkChecker(). Retry dialogs
 * target this fragment with REQUEST_RETRY, and onRetry restarts the task with the stored
 * arguments. While paused, a retry dialog is not shown; its result code waits in pendingRetryCode
 * until onResume.
 */
package net.renrira.secmail.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.common.util.CacheUtils;
import net.renrira.secmail.controller.MessagingController;
import net.renrira.secmail.store.MailMessage;

/**
 * 后台任务注册证书，根据注册任务的情况触发进度框以及超时、失败弹出框
 */
public class IbcRegisterTaskFragment extends Fragment implements RetryCallback {
    public static final String REGISTER_FRAGMENT_TAG = "ibc_register_fragment";
    public static final String PROGRESS_DIALOG_TAG = "register_ibc_process_dialog";
    public static final String RETRY_DIALOG_TAG = "register_retry_dialog"; 	// 重试对话框
    public static final int REQUEST_RETRY = 112;

    private static final String ARG_USER_ID = "userId";
    private static final String ARG_GUID = "guid";
    private static final String ARG_PASSWORD = "password";
    private static final int MAX_RETRIES = 5;

    private String userId;
    private String password;
    private String guid;
    Account account;
    MailMessage networkInfo;
    private IbcRegisterTask registerTask;
    private boolean paused = false;
    Activity activity;				// 用于显示对话框

    /**
     * The activation mail was found. volatile, so the listener's thread is seen by the task's
     * background thread.
     */
    volatile boolean cancelled = false;
    /**
     * The registration request was sent; a retry after a timeout only polls.
     */
    boolean timedOut = false;
    /**
     * -1 means no deferred dialog; any other value is a result code waiting for onResume.
     */
    private int pendingRetryCode = -1; 	// 保存ibc注册时的 retry code

    private IbcRegisterMailboxListener connectionListener;
    /**
     * Looked up once in onCreate; onPause and onResume fetch the controller again through
     * activity.
     */
    MessagingController monitor;
    String userIdText;
    String passwordText;

    /**
     * 弹出确认重试对话框；暂停时先保存结果码
     */
    private void showExchangeRetryDialog(int resultCode) {
        if (!paused) {
            // The result code goes into the dialog, with confirm-style title and labels that
            // differ from the timeout dialog's. It is shown through the activity's FragmentManager
            // under RETRY_DIALOG_TAG.
            ConfirmRetryDialog dialogFragment = ConfirmRetryDialog.newInstance(
                    resultCode,
                    "激活提示",
                    activity.getResources().getString(R.string.register_retry_info_exchange),
                    "确定",
                    "取消");
            // The dialog gets this fragment and REQUEST_RETRY as its target; this fragment
            // implements RetryCallback, which declares onRetry and onCancel.
            dialogFragment.setTargetFragment(this,
                    REQUEST_RETRY);
            dialogFragment.show(activity.getFragmentManager(), RETRY_DIALOG_TAG);
        } else {
            pendingRetryCode = resultCode;
        }
    }

    /**
     * Defers while paused in the same way as showExchangeRetryDialog, but with timeout text and a
     * retry button.
     */
    final void showTimeoutRetryDialog(int resultCode) {
        if (!paused) {
            ConfirmRetryDialog dialogFragment = ConfirmRetryDialog.newInstance(
                    resultCode,
                    "激活超时",
                    activity.getResources().getString(R.string.register_retry_info),
                    "重试",
                    "取消");
            dialogFragment.setTargetFragment(this,
                    REQUEST_RETRY);
            dialogFragment.show(activity.getFragmentManager(), RETRY_DIALOG_TAG);
        } else {
            pendingRetryCode = resultCode;
        }
    }

    @Override
    public final void onRetry() {
        // Reuses the arguments stored in onCreate; startRegister ignores the call while an earlier
        // task is still pending or running.
        startRegister(userId, password, guid);
    }

    public final void startRegister(String userId, String password, String guid) {
        if (registerTask == null || registerTask.getStatus() == AsyncTask.Status.FINISHED) {
            // Above API 11 the task runs on THREAD_POOL_EXECUTOR rather than queuing on the
            // default serial executor.
            if (Build.VERSION.SDK_INT > 11) {
                registerTask = (IbcRegisterTask) new IbcRegisterTask(this, userId, password, guid)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                registerTask = (IbcRegisterTask) new IbcRegisterTask(this, userId, password, guid).execute();
            }
        }
    }

    @Override
    public final void onCancel() {

    }

    /**
     * Ends the polling: the activation mail (networkInfo) was found.
     */
    final void startRegister() {
        cancelled = true;
    }

    final void startNetworkChecker() {
        timedOut = true;
    }

    public final void cancelRegister() {
        // The reference is kept after cancelling, so startRegister's status check still applies to
        // this task.
        if (registerTask != null) {
            CacheUtils.cancelTask(registerTask);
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
        // Retaining keeps the task and the flags across configuration changes, and onCreate, which
        // starts registration, runs once per instance.
        setRetainInstance(true);
        Bundle arguments = getArguments();
        AccountManager accountManager = AccountManager.getInstance(getActivity());
        account = accountManager.findAccountByEmail(arguments.getString(ARG_USER_ID));
        connectionListener = new IbcRegisterMailboxListener(this);
        // getActivity() is available here because onCreate follows onAttach.
        monitor = MessagingController.getInstance(getActivity().getApplication());
        userId = arguments.getString(ARG_USER_ID);
        password = arguments.getString(ARG_PASSWORD);
        guid = arguments.getString(ARG_GUID);
        startRegister(userId, password, guid);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is removed here and added back in onResume, so it is registered only while
        // the fragment is resumed; paused makes retry dialogs defer meanwhile.
        MessagingController.getInstance(activity.getApplication()).removeListener(connectionListener);
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        MessagingController.getInstance(activity.getApplication()).addListener(connectionListener);
        paused = false;
        // 显示超时对话框
        if (pendingRetryCode != -1) {
            // paused is already false, so the dialog is shown now rather than deferred again, and
            // the stored code is then reset to -1.
            showTimeoutRetryDialog(pendingRetryCode);
            pendingRetryCode = -1;
        }
    }
}
