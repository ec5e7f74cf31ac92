/*
 * A retained fragment with no UI that drives the forgotten-password flow. onCreate looks up the
 * Account from "account_uuid", registers a ForgetPwdMailListener with MessagingController and
 * starts ForgetPwdTask. Retry dialogs target this fragment, so their buttons call onRetry, which
 * restarts the task, or onCancel. While the fragment is paused, a requested retry is stored as a
 * code and shown by onResume. The flags authRequested and mailReceived are set through
 * beginWaitingForMail and onMatchingMailFound, and the listener is removed in onDestroy.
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

public class IbcForgetPwdTaskFragment extends Fragment implements
		ProgressDialogCallback, RetryCallback
{
	public static final String TASK_TAG = "tag_forget_pwd_task_fragment";
	
	private static final String PROCESS_DIALOG_TAG = "tag_forget_pwd_process_dialog";

	private static final String RETRY_DIALOG_TAG = "tag_retry_confirm_dialog";
	
	/**
	 * Request code passed with setTargetFragment when a retry dialog is shown.
	 */
	public static final int RETRY_REQUEST_CODE = 112;
	
	private static final int RETRY_LIMIT = 5;
	
	private ForgetPwdTask forgetPwdTask = null;
	
    MessagingController controller;

	String accountUuid;

	Account account;

	MailMessage message;

	Activity activity;

	/**
	 * The reset mail was asked for; a retry after a timeout only waits for it.
	 */
	boolean authRequested = false;

	/**
	 * Volatile so a write made on one thread is seen by reads on another.
	 */
	volatile boolean mailReceived = false;

	private boolean paused = false;

	/**
	 * -1 means nothing is pending; any other value is a retry code held back while paused.
	 */
	private int pendingRetryCode = -1;

	private ForgetPwdMailListener listener;

    String email;
    String code;
    String forgetGuid;
    String errorMessage;
	
	private void showRetryDialog(final int retryCode)
	{
		if (!paused)
		{
			ConfirmRetryDialog newFragment = ConfirmRetryDialog.newInstance(
					retryCode, "验证提示" ,
					activity.getResources().getString(
							R.string.forget_passowrd_retry_info_exchange), "确定",
					"取消");
			// Targeting this fragment routes the button callbacks to onRetry and onCancel.
			newFragment.setTargetFragment(IbcForgetPwdTaskFragment.this,
					RETRY_REQUEST_CODE);
			newFragment.show(activity.getFragmentManager(),
					RETRY_DIALOG_TAG);
		} else
		{
			// Showing a dialog fragment after the host has saved its state can throw, so the code
			// is kept for onResume.
			pendingRetryCode = retryCode;
		}
	}

	final	void showTimeoutRetryDialog(final int retryCode)
	{
		if (!paused)
		{
			ConfirmRetryDialog newFragment = ConfirmRetryDialog.newInstance(
					retryCode, "身份验证超时" ,
					activity.getResources().getString(
							R.string.forget_passowrd_retry_info), "重试",
					"取消");
			newFragment.setTargetFragment(IbcForgetPwdTaskFragment.this,
					RETRY_REQUEST_CODE);
			newFragment.show(activity.getFragmentManager(),
					RETRY_DIALOG_TAG);
		} else
		{
			pendingRetryCode = retryCode;
		}
	}
	
	private void cancelTask()
	{
		if(forgetPwdTask !=null) {
			CacheUtils.cancelTask(forgetPwdTask);
			// Nulling the field lets the next startTask build a fresh task.
			forgetPwdTask = null;
		}
	}
	
	
	
	ForgetPwdResultListener getRetryHost()
	{
		// Resolution order is the target fragment, then the attached activity, then null.
		return (getTargetFragment() != null && getTargetFragment() instanceof ForgetPwdResultListener) ? (ForgetPwdResultListener) getTargetFragment()
				: (activity != null && activity instanceof ForgetPwdResultListener) ? (ForgetPwdResultListener) activity
						: null;
	}
	
	@Override
	public final void onRetry()
	{
		// startTask does nothing if the current task is still running, so a retry never starts a
		// second one.
		startTask();
	}

	@Override
	public final void onCancel()
	{
	}
	
	
	/**
	 * 显示当前任务进度对话框中，用户可能会点击取消任务。此时会回调此方法
	 */
	@Override
	public final void onProgressDialogDismissed(
			ProgressDialogFragment fragment)
	{
		// Closing the progress dialog cancels the task; nulling the field lets a later startTask
		// create a new one.
		if (forgetPwdTask != null) {
			CacheUtils.cancelTask(forgetPwdTask);
			forgetPwdTask = null;
		}
	}

	
	final void beginWaitingForMail()
	{
		authRequested = true;
	}

	final void onMatchingMailFound()
	{
		mailReceived = true;
	}

	public final void startTask()
	{
		if (forgetPwdTask == null
				|| forgetPwdTask.getStatus() == AsyncTask.Status.FINISHED)
		{
			if(Build.VERSION.SDK_INT > 11) {
				forgetPwdTask = (ForgetPwdTask) new ForgetPwdTask(this, (byte) 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);				
			}else {
				forgetPwdTask = (ForgetPwdTask) new ForgetPwdTask(this, (byte) 0).execute();				
			}
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the task, the listener and the flags across activity
		// recreation.
		setRetainInstance(true);
		Bundle args = getArguments();
		String accountUuid = args.getString("account_uuid");
		account = AccountManager.getInstance(getActivity()).getAccount(accountUuid);
		// The same instance must be removed in onDestroy, so it is kept in a field rather than
		// created inline.
		listener = new ForgetPwdMailListener(this);
		controller = MessagingController.getInstance(getActivity().getApplication());
		controller.addListener(listener);
		startTask();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unregistering here stops the controller from calling back into a destroyed fragment.
		MessagingController.getInstance(activity.getApplication()).removeListener(listener);
	
	}

	
	@Override
	public void onDetach()
	{
		super.onDetach();
		activity = null;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		paused = true;

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Any retry held while paused is replayed through showTimeoutRetryDialog, whichever dialog
		// first asked for it.
		paused = false;
		if (pendingRetryCode != -1)
		{
			showTimeoutRetryDialog(pendingRetryCode);
			// Reset after showing, so each pending retry is shown only once.
			pendingRetryCode = -1;
		}
	}

}
