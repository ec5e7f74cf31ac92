/*
 * Resets an IBC password with an authorization code on a background thread while a progress dialog
 * is shown, and delivers the result to the fragment's result target. The operation value picks the
 * engine call: 1 uses resetPasswordByAuthCode, 8 uses resetPasswordByAuthCodeEx with extra. Errors
 * travel back in fragment.code, which the target receives as its message.
 */
package net.renrira.secmail.fragment;

import android.os.AsyncTask;

import com.velrolor.api.SecEngineException;

import net.renrira.secmail.R;
import net.renrira.secmail.crypto.IbcUtil;

final class ResetPasswordTask extends AsyncTask {
    final IbcResetPasswrodTaskFragment fragment;
    private String email;
    private String code;
    private String newPassword;
    private String extra;
    private int operation;

    public ResetPasswordTask(IbcResetPasswrodTaskFragment fragment, String email, String code,
                                    String newPassword, String extra, int operation) {
        this.fragment = fragment;
        this.email = email;
        this.code = code;
        this.newPassword = newPassword;
        this.extra = extra;
        this.operation = operation;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        if (fragment.activity != null && !fragment.isDetached()) {
            ProgressDialogFragment progressFragment = ProgressDialogFragment.newInstance("", fragment.getString(R.string.ibc_reset_process));
            progressFragment.setListener(fragment);
            // The tag must match the one onPostExecute uses to find and dismiss the dialog.
            progressFragment.show(fragment.activity.getFragmentManager(), "tag_reset_password_process_dialog");
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return resetPassword();
    }

    @Override
    protected final void onPostExecute(Object o) {
        super.onPostExecute((Integer) o);

        if (fragment.activity != null && !fragment.isDetached()) {
            ProgressDialogFragment progressFragment = (ProgressDialogFragment) fragment.activity.getFragmentManager().findFragmentByTag("tag_reset_password_process_dialog");
            if (progressFragment != null) {
                progressFragment.dismissAllowingStateLoss();
            }
            // The task fragment is removed whatever the result. The outcome then reaches the
            // target only if getResultTarget returns one.
            fragment.activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

             ResetPasswordListener target = fragment.getResultTarget();
            if (target != null) {
                target.onResetPasswordResult((Integer) o, fragment.code);
            }
        }
    }

    /**
     * Performs the same steps as onPostExecute, for a result already typed as Integer.
     */
    private void handleResult(Integer result) {
        super.onPostExecute(result);

        if (fragment.activity != null && !fragment.isDetached()) {
            ProgressDialogFragment progressFragment = (ProgressDialogFragment) fragment.activity.getFragmentManager().findFragmentByTag("tag_reset_password_process_dialog");
            if (progressFragment != null) {
                progressFragment.dismissAllowingStateLoss();
            }
            fragment.activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

             ResetPasswordListener target = fragment.getResultTarget();
            if (target != null) {
                target.onResetPasswordResult(result, fragment.code);
            }
        }
    }

    /**
     * Returns 1 unless the engine is missing (0) or a SecEngineException is thrown (its status).
     * Example: operation 8 with code c calls resetPasswordByAuthCodeEx(email, c, "", newPassword,
     * "", extra) and returns 1 if that call does not throw.
     */
    private Integer resetPassword() {
        int result = 1;
        try {
            IbcUtil ibc = IbcUtil.getInstance();
            if (ibc == null) {
                fragment.code = "安全引擎初始化失败";
                return 0;
            } else {
                switch (operation) {
                    case 1:
                        ibc.resetPasswordByAuthCode(email, code, "", newPassword);
                        break;
                    case 8:
                        ibc.resetPasswordByAuthCodeEx(email, code, "", newPassword, "", extra);
                        break;
                    // Any other operation value makes no engine call and still reports 1.
                    default:
                        break;
                }
                result = 1;
            }
        } catch (SecEngineException e) {
            // The failure status becomes the result, and its message goes to fragment.code for the
            // target.
            result = e.getStatus();
            fragment.code = e.getMessage();
        }
        return result;
    }
}
