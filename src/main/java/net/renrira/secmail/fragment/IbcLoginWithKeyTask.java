/*
 * Logs in to IBC with a supplied MemberInfo key instead of a plain password, in the background
 * while a progress dialog is shown. It follows the same path as IbcLoginTask: onPreExecute shows
 * the dialog tagged "ibc_login_process_dialog", login calls IbcUtil.loginWithKey and leaves any
 * error text in fragment.account, and onPostExecute removes the account's IBC key on failure,
 * dismisses the dialog, removes the task fragment and calls the activity as an IbcLoginListener.
 * The key is dropped once the result has been delivered.
 */
package net.renrira.secmail.fragment;

import android.os.AsyncTask;

import com.velrolor.api.SecEngineException;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.crypto.IbcUtil;
import net.renrira.secmail.crypto.MemberInfo;
import net.renrira.secmail.helper.Logger;

final class IbcLoginWithKeyTask extends AsyncTask {
    final IbcLoginTaskFragment fragment;
    private String email;
    private String password;
    /**
     * Key handed to loginWithKey; it is set to null after the activity has been told the result.
     */
    private MemberInfo key;

    public IbcLoginWithKeyTask(IbcLoginTaskFragment fragment, String email, String password, MemberInfo key) {
        this.fragment = fragment;
        this.email = email;
        this.password = password;
        this.key = key;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();

        // The dialog is shown only while the fragment has an activity and is attached, because it
        // is added through that activity's FragmentManager.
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
        super.onPostExecute((Integer) o);

        // Any result other than 1 deletes the IBC key stored on the account that matches this
        // email, whether or not the fragment is still attached.
        if ((Integer) o != 1) {
            AccountManager am = AccountManager.getInstance(fragment.activity);
            Account acc = am.findAccountByEmail(email);
            if (acc.getIbcKey() != null) {
                acc.deleteIbcKey();
            }
        }

        if (fragment.activity != null && !fragment.isDetached()) {
            // The lookup uses the same tag as onPreExecute; if the dialog is already gone, nothing
            // is dismissed.
            ProgressDialogFragment progressFragment = (ProgressDialogFragment) fragment.activity.getFragmentManager().findFragmentByTag("ibc_login_process_dialog");
            if (progressFragment != null) {
                progressFragment.dismissAllowingStateLoss();
            }
            // Allowing state loss keeps the removal from throwing when the activity has already
            // saved its state.
            fragment.activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

            ((IbcLoginListener) fragment.activity).onLoginResult((Integer) o, fragment.account);
            // Clearing happens only on the attached path, after the callback has run.
            key = null;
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

            key = null;
        }
        Logger.d("TAGD", "IBCLoginTask onPostExecute(");
    }

    /**
     * Returns 1 when loginWithKey does not throw, 0 for a missing engine or any unexpected
     * exception, and otherwise the SecEngineException status. Each failure also leaves its message
     * in fragment.account for the activity.
     */
    private Integer login() {
        int result = 0;
        try {
            IbcUtil ibc = IbcUtil.getInstance();
            if (ibc == null) {
                fragment.account = "IBCUtil instance null";
                return 0;
            } else {
                ibc.loginWithKey(email, password, key);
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
