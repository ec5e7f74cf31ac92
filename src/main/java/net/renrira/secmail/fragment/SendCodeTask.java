/*
 * Requests a verification code for the address passed as the first execute argument, then updates
 * the reset dialog's send button. On result 1 it shows a success toast and starts a
 * ResendCodeTimer. On any other result it shows fragment.pendingAccount as the error text, or a
 * generic failure string when that is empty, and puts the button back into its enabled normal
 * state. pendingAccount carries the error from the worker to the UI thread.
 */
package net.renrira.secmail.fragment;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.velrolor.api.SecEngineException;

import net.renrira.secmail.R;
import net.renrira.secmail.crypto.IbcUtil;
import net.renrira.secmail.view.ToastHelper;

final class SendCodeTask extends AsyncTask {
    final IbcResetPasswordDialogFragment fragment;

    SendCodeTask(IbcResetPasswordDialogFragment f) {
        fragment = f;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // params[0] must be a String; it becomes the first argument of startTwoFactorAuth.
        return sendCode((String) params[0]);
    }

    @Override
    protected final void onPostExecute(Object o) {
        super.onPostExecute((Integer) o);
        if ((Integer) o == 1) {
            // 发送成功，开始倒计时
            ToastHelper.getInstance(fragment.getActivity()).showShortResource(R.string.send_code_success);
            // Each successful send creates a new timer, and the button shows the countdown until
            // onFinish restores it.
            new ResendCodeTimer(fragment).start();
        } else {
            // An empty or null error text falls back to the generic failure string.
            if (TextUtils.isEmpty(fragment.pendingAccount)) {
                // 发送失败
                ToastHelper.getInstance(fragment.getActivity()).showShortResource(R.string.send_code_fail);
            } else {
                ToastHelper.getInstance(fragment.getActivity()).showShort(fragment.pendingAccount);
            }
            // 失败，恢复按钮初始状态，允许重新发送验证码
            fragment.sendCodeButton.setEnabled(true);
            fragment.sendCodeButton.setBackgroundResource(R.drawable.send_code_normal);
            fragment.sendCodeButton.setText(R.string.send_code);
        }

    }

    /**
     * Returns 1 when startTwoFactorAuth does not throw, 0 for a missing engine, and otherwise the
     * SecEngineException status, with its message left in pendingAccount.
     */
    private Integer sendCode(String... args) {
        int result = 1;
        try {
            IbcUtil ibc = IbcUtil.getInstance();
            if (ibc == null) {
                fragment.pendingAccount = "安全引擎初始化失败";
                return 0;
            } else {
                ibc.startTwoFactorAuth(args[0], "",
                        0,
                        8, "", "");
                result = 1;
            }
        } catch (SecEngineException e) {
            fragment.pendingAccount = e.getMessage();
            result = e.getStatus();
        }
        return result;
    }

    /**
     * Performs the same steps as onPostExecute, for a result already typed as Integer.
     */
    private void handleResult(Integer result) {
        super.onPostExecute(result);
        if (result == 1) {
            // 发送成功，开始倒计时
            ToastHelper.getInstance(fragment.getActivity()).showShortResource(R.string.send_code_success);
            new ResendCodeTimer(fragment).start();
        } else {
            if (TextUtils.isEmpty(fragment.pendingAccount)) {
                // 发送失败
                ToastHelper.getInstance(fragment.getActivity()).showShortResource(R.string.send_code_fail);
            } else {
                ToastHelper.getInstance(fragment.getActivity()).showShort(fragment.pendingAccount);
            }
            // 失败，恢复按钮初始状态，允许重新发送验证码
            fragment.sendCodeButton.setEnabled(true);
            fragment.sendCodeButton.setBackgroundResource(R.drawable.send_code_normal);
            fragment.sendCodeButton.setText(R.string.send_code);
        }
    }
}
