/*
 * Headless retained fragment that runs a ChangeIbcPasswdTask for the user id and passwords in its
 * arguments. onCreate marks the instance retained and starts the task, so the task keeps running
 * across activity recreation while onAttach and onDetach replace the activity reference.
 */
package net.renrira.secmail.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import net.renrira.secmail.common.util.CacheUtils;

public class ChangeIbcPasswdTaskFragment  extends Fragment{

	public static final String TAG_TASK_FRAGMENT = "tag_change_ibc_passwd_task_fragment";
	public static final String TAG_PROGRESS_DIALOG = "change_ibc_passwd_process_dialog";

	Activity activity;
	String userId;
	private ChangeIbcPasswdTask task ;
	/**
	 * Does nothing if no task was ever started.
	 */
	public final void cancelTask() {
		if (task != null) {
			CacheUtils.cancelTask(task);
		}
	}
	
	public final void startTask(String userId, String oldPasswd, String newPasswd) {
		// At most one task at a time: a new one starts only when none exists or the last one has
		// FINISHED, so a pending or running task makes this call a no-op.
		if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
			// Above API 11 it uses the thread pool so it need not queue behind other AsyncTasks on
			// the default serial executor.
			if (Build.VERSION.SDK_INT > 11) {
				task = (ChangeIbcPasswdTask) new ChangeIbcPasswdTask(this, userId, oldPasswd, newPasswd).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task = (ChangeIbcPasswdTask) new ChangeIbcPasswdTask(this, userId, oldPasswd, newPasswd).execute();
			}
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
        // Retaining keeps this instance, and its task field, alive when the activity is recreated,
        // so onCreate and the task start are not repeated.
        setRetainInstance(true);
        Bundle args = getArguments();
        // Arguments must be present and hold userId, oldPasswd and newPasswd.
        startTask(args.getString("userId"),args.getString("oldPasswd"),args.getString("newPasswd"));
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment holds no destroyed activity between recreations.
        activity = null;
    }
}
