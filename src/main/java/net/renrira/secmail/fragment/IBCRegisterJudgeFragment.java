/*
 * A retained fragment with no UI. It looks up an Account from the "userId" argument and starts an
 * IbcRegisterJudgeTask given this fragment. The task's results are held in the package-visible
 * fields, and the activity reference is kept only between onAttach and onDetach.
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

public class IBCRegisterJudgeFragment extends Fragment
{

	public static final String TASK_TAG = "ibc_judeg_task_fragment";
	public static final String REGISTER_JUDGE_TAG = "ibc_register_judge";
	
	String userId;

	String errorMessage;

	Account account;

	Activity activity;

	private IbcRegisterJudgeTask judgeTask;


	public final void startJudgeTask()
	{
		// A new task starts only when none exists or the previous one finished, so repeated calls
		// never run two at once.
		if (judgeTask == null|| judgeTask.getStatus() == AsyncTask.Status.FINISHED)
		{
			// On newer platforms the thread pool executor lets this task run alongside other
			// AsyncTasks instead of queuing behind them.
			if(Build.VERSION.SDK_INT > 11) {
				judgeTask = (IbcRegisterJudgeTask) new IbcRegisterJudgeTask(this, (byte) 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);				
			}else {
				judgeTask = (IbcRegisterJudgeTask) new IbcRegisterJudgeTask(this, (byte) 0).execute();				
			}
		}
	}

	public final void cancelJudgeTask()
	{
		if(judgeTask != null) {
			// Cancellation goes through CacheUtils; the field is kept, so startJudgeTask starts a
			// new task only after this one reports FINISHED.
			CacheUtils.cancelTask(judgeTask);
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
		// Retaining the instance keeps the running task and these fields alive across activity
		// recreation.
		setRetainInstance(true);
		Bundle args = getArguments();
		account = AccountManager.getInstance(getActivity()).getAccount(args.getString("userId"));
		
		startJudgeTask();

	}

	
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		// Cleared so nothing uses an activity that is no longer attached.
		activity = null;
	}

}
