/*
 * Runs a FetchTask for an email, password and validate code inside a headless fragment that is
 * retained across configuration changes, so the fetch outlives activity recreation. onCreate reads
 * the three values from the arguments and starts the fetch. startFetch may be called again and
 * starts a new task only when none exists or the last has finished, and cancelFetch stops the
 * current one. The activity field is set on attach and cleared on detach.
 */
package net.renrira.secmail.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import net.renrira.secmail.common.util.CacheUtils;

public class MessageListBySubject$TaskFragment extends Fragment {
    MessageListBySubject activity;

    public MessageListBySubject$TaskFragment() {
    }
    
    FetchTask fetchTask = null;
    
    /**
     * Cancels through CacheUtils.cancelTask and drops the reference, so the next startFetch sees
     * null and creates a new task.
     */
    public final void cancelFetch()
    {
        if (fetchTask != null) {
            CacheUtils.cancelTask(fetchTask);
            fetchTask = null;
        }
    }

    public final void startFetch(String email, String password, String validateCode) {
        // The if-else below is the body of this guard, so neither branch runs while a task is
        // pending or running.
        if ((fetchTask == null) || (fetchTask.getStatus() == AsyncTask.Status.FINISHED))
        	if (Build.VERSION.SDK_INT > 11) {
         		// On API 12 and up the task goes to the thread pool; older versions use plain
         		// execute.
         		fetchTask = (FetchTask)(new FetchTask(this, email, password, validateCode)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
               	} else
               		fetchTask = (FetchTask)(new FetchTask(this, email, password, validateCode)).execute(new Void[0]);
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
        
        // The keys match those put in by startFetchTask; being retained, the fragment runs this
        // once per instance, not on each rotation.
        Bundle arguments = getArguments();
		String email = arguments.getString("email");
		String password = arguments.getString("password");
		String validateCode = arguments.getString("validateCode");			
		startFetch(email, password, validateCode);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }     
}
