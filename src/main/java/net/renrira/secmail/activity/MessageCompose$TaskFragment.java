package net.renrira.secmail.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;

import net.renrira.secmail.common.util.CacheUtils;

/**
 * Headless retained fragment that checks the recipients' S/MIME certificates before an encrypted
 * send (CertCheckTask); its arguments are the addresses, the sender's address and whether to check.
 */
public class MessageCompose$TaskFragment extends Fragment {
    /** null while detached */
    MessageCompose compose;

    private CertCheckTask certCheckTask;

    public MessageCompose$TaskFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        compose = (MessageCompose) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        Bundle arguments = getArguments();
        certCheckTask = new CertCheckTask(this, arguments.getStringArrayList("addresses"),
                arguments.getString("certKey"), arguments.getBoolean("check"));
        certCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (certCheckTask != null) {
            CacheUtils.cancelTask(certCheckTask);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        compose = null;
    }
}
