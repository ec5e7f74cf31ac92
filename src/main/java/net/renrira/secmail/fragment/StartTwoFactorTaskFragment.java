/*
 * A fragment with no view that keeps itself across configuration changes and starts
 * StartTwoFactorTask with the user, password, phone and code from its arguments as soon as it is
 * created. It implements ProgressDialogCallback, so dismissing the progress dialog cancels the
 * task through CacheUtils.cancelTask. The attached activity is stored in onAttach and cleared in
 * onDetach.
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

public class StartTwoFactorTaskFragment extends Fragment implements ProgressDialogCallback{
	public static final String TAG = "start_two_factor_task_fragment";
	public static final String DIALOG_TAG = "ibc_start_two_factor_dialog";
	private StartTwoFactorTask task;
	Account account;
	Activity activity;
	String phone;
	public final void cancelTask() {
		if (task != null) {
			CacheUtils.cancelTask(task);
		}
	}
	public final void startTask(String user,String password,String phone,String code) {
		// A new task starts only when there is none or the previous one has finished, so calls
		// made while a task is running are ignored.
		if (task == null
				|| task.getStatus() == AsyncTask.Status.FINISHED) {
			// On API 12 and later the task runs on the thread pool. Below that, plain execute() is
			// used.
			if (Build.VERSION.SDK_INT > 11) {
				task = (StartTwoFactorTask) new StartTwoFactorTask(
						this ,user,password,phone,code).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else {
				task = (StartTwoFactorTask) new StartTwoFactorTask(
						this, user,password,phone,code).execute(new Void[0]);
			}
		}
	}
	@Override
	public final void onProgressDialogDismissed(ProgressDialogFragment fragment) {
		cancelTask();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained fragment keeps this object and its running task when the activity is
		// recreated, and onCreate does not run again then, so the task is not restarted.
		setRetainInstance(true);
		Bundle arguments = getArguments();
		// activity is already set here because onAttach runs before onCreate.
		account = AccountManager.getInstance(activity).getAccount(
				arguments.getString("account_uuid"));
		startTask(arguments.getString("user"), arguments.getString("password"), arguments.getString("phone"), arguments.getString("code"));
	}
	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}
}
