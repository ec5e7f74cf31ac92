/*
 * Runs an IbcValidateTask for an email, password and validate code inside a headless fragment that
 * is retained across configuration changes, so the task outlives activity recreation. onCreate
 * reads the three values from the arguments and starts the task. A later startValidate call starts
 * a new task only when none exists or the last has finished. The activity field is set on attach
 * and cleared on detach.
 */
package net.renrira.secmail.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

public class MessageListBySubject$IbcValidateTaskFragment extends Fragment {
	MessageListBySubject activity;

	public MessageListBySubject$IbcValidateTaskFragment() {
	}

	IbcValidateTask validateTask = null;

	public final void startValidate(String email, String password, String validateCode) {
		// A task that is pending or running is left alone, so a repeated call does not start a
		// second validation.
		if ((validateTask == null) || (validateTask.getStatus() == AsyncTask.Status.FINISHED)) {
			// On API 12 and up the task goes to the thread pool, so it can run beside other
			// AsyncTasks; older versions use plain execute.
			if (Build.VERSION.SDK_INT > 11) {
				validateTask = (IbcValidateTask) new IbcValidateTask(this,
						email, password, validateCode).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else {
				validateTask = (IbcValidateTask) new IbcValidateTask(this,
						email, password, validateCode).execute(new Void[0]);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MessageListBySubject) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keep this Fragment around even during config changes
		setRetainInstance(true);

		// The keys must match those put in by startIbcValidateTask. Since the fragment is
		// retained, onCreate runs once per instance, so rotation does not restart the task.
		Bundle arguments = getArguments();
		String email = arguments.getString("email");
		String password = arguments.getString("password");
		String validateCode = arguments.getString("validateCode");			
		startValidate(email, password, validateCode);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Cleared so nothing keeps a destroyed activity while the retained fragment waits for the
		// next one.
		this.activity = null;
	}

}
