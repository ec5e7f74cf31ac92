/*
 * Runs an IBC login for one email and password on a background thread while a progress dialog is
 * shown, then reports to the hosting activity. onPreExecute shows the dialog under the tag
 * "ibc_login_process_dialog". login calls IbcUtil and leaves any error text in fragment.account.
 * onPostExecute removes the account's stored IBC key on failure, dismisses the dialog by the same
 * tag, removes the task fragment and calls the activity as an IbcLoginListener. The worker writes
 * fragment.account and the UI thread reads it afterwards; AsyncTask makes the worker's writes
 * visible to onPostExecute.
 */
package net.renrira.secmail.fragment;

import android.os.AsyncTask;

import com.velrolor.api.SecEngineException;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.crypto.IbcUtil;
import net.renrira.secmail.helper.Logger;

final class IbcLoginTask extends AsyncTask {
    /**
     * Owning fragment; it supplies the activity, the attachment state and the account field that
     * carries error text back.
     */
    final IbcLoginTaskFragment fragment;
    private String email;
    private String password;


    public IbcLoginTask(IbcLoginTaskFragment fragment, String email, String password) {
        this.fragment = fragment;
        this.email = email;
        this.password = password;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // The dialog needs the activity's FragmentManager, so it is shown only while the fragment
        // has an activity and is attached.
        if (fragment.activity != null && !fragment.isDetached()) {
            ProgressDialogFragment progressFragment = ProgressDialogFragment.newInstance("", fragment.getString(R.string.ibc_download_key));
            progressFragment.show(fragment.activity.getFragmentManager(), "ibc_login_process_dialog");
        }

        Logger.d("TAGD", "IBCLoginTask onPreExecute(");
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return login();
    }

    @Override
    protected final void onPostExecute(Object o) {
        // The result is 1 on success, 0 when the engine is missing or an unexpected exception
        // occurs, and otherwise the SecEngineException status.
        super.onPostExecute((Integer) o);

        // Any result other than 1 removes the IBC key stored on the account that matches this
        // email, and this runs even when the fragment is detached.
        if ((Integer) o != 1) {
            AccountManager am = AccountManager.getInstance(fragment.activity);
            Account acc = am.findAccountByEmail(email);
            if (acc.getIbcKey() != null) {
                acc.deleteIbcKey();
            }
        }

        if (fragment.activity != null && !fragment.isDetached()) {
            ProgressDialogFragment progressFragment = (ProgressDialogFragment) fragment.activity.getFragmentManager().findFragmentByTag("ibc_login_process_dialog");
            if (progressFragment != null) {
                progressFragment.dismissAllowingStateLoss();
            }
            // commitAllowingStateLoss avoids an IllegalStateException when the task finishes after
            // the activity has saved its state.
            fragment.activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

            ((IbcLoginListener) fragment.activity).onLoginResult((Integer) o, fragment.account);
        }
        Logger.d("TAGD", "IBCLoginTask onPostExecute(");
    }
    
    /**
     * Performs the same steps as onPostExecute, for a result already typed as Integer.
     */
    private void handleResult(Integer result) {
        super.onPostExecute(result);

        if (result != 1) {
            AccountManager am = AccountManager.getInstance(fragment.activity);
            Account acc = am.findAccountByEmail(email);
            if (acc.getIbcKey() != null) {
                // IBC登录失败，删除密钥
                acc.deleteIbcKey();
            }
        }

        if (fragment.activity != null && !fragment.isDetached()) {
            final ProgressDialogFragment progress = (ProgressDialogFragment) fragment.activity.getFragmentManager().findFragmentByTag("ibc_login_process_dialog");
            if (progress != null) {
                progress.dismissAllowingStateLoss();
            }

            fragment.activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

            ((IbcLoginListener) fragment.activity).onLoginResult(result, fragment.account);
        }
        Logger.d("TAGD", "IBCLoginTask onPostExecute(");
    }

    /**
     * Runs on the worker thread. Example: a SecEngineException with status s and message m yields
     * result s and fragment.account = m, so the activity later receives onLoginResult(s, m).
     */
    private Integer login() {
        int result = 0;
        try {
            IbcUtil ibc = IbcUtil.getInstance();
            // A missing engine is reported as result 0, with a fixed message in fragment.account.
            if (ibc == null) {
                fragment.account = "IBCUtil instance null";
                return 0;
            } else {
                ibc.login(email, password);
                Logger.d("TAGD", "IBCLoginTask 登录完成");
                result = 1;
            }
        } catch (SecEngineException e) {
            fragment.account = e.getMessage();
            result = e.getStatus();
        } catch (Exception e) {
            fragment.account = e.getMessage();
            result = 0;
        }

        return result;
    }
    
    
}
