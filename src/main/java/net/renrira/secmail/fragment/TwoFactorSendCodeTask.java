/*
 * Requests a two-factor verification code in the background and updates the send-code controls
 * with the outcome. doInBackground passes the three string parameters to
 * IbcUtil.startTwoFactorAuth. On success, onPostExecute shows a toast and starts a
 * TwoFactorResendTimer, which re-enables the controls when it finishes. On failure it shows the
 * error and re-enables the phone field and the send button at once. The fragment's phone field
 * carries the error message from the worker thread to the UI thread.
 */
package net.renrira.secmail.fragment;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.velrolor.api.SecEngineException;

import net.renrira.secmail.R;
import net.renrira.secmail.crypto.IbcUtil;
import net.renrira.secmail.view.ToastHelper;

final class TwoFactorSendCodeTask extends AsyncTask<String, Void, Integer> {

  final StartTwoFactorDialogFrament fragment;

  TwoFactorSendCodeTask(StartTwoFactorDialogFrament startTwoFactorDialogFrament) {
    fragment = startTwoFactorDialogFrament;
  }

  /**
   * Uses params at indices 0, 1 and 2; returns 1 on success, 0 without an IbcUtil instance, or the
   * engine status on SecEngineException.
   */
  private Integer sendCode(String[] params) {
    int result = 0;
    try {
      IbcUtil ibcUtil = IbcUtil.getInstance();
      if (ibcUtil == null) {
        fragment.phone = "安全引擎初始化失败";
        return 0;
      }
      ibcUtil.startTwoFactorAuth(params[0], params[1], 3, 8, params[2], "");
      result = 1;
    } catch (SecEngineException e) {
      fragment.phone = e.getMessage();
      result = e.getStatus();
    }
    return result;
  }

  private void onSendCodeResult(Integer integer) {
    super.onPostExecute(integer);

    if (integer == 1) {
      ToastHelper.getInstance(fragment.getActivity()).showShortResource(
          R.string.send_code_success);

      new TwoFactorResendTimer(fragment).start();
    } else {
      if (TextUtils.isEmpty(fragment.phone)) {
        ToastHelper.getInstance(fragment.getActivity()).showShortResource(
            R.string.send_code_fail);
      } else {
        ToastHelper.getInstance(fragment.getActivity()).showShort(fragment.phone);
      }
      fragment.phoneEdit.setEnabled(true);
      fragment.sendCodeButton.setEnabled(true);
      fragment.sendCodeButton.setBackgroundResource(R.drawable.send_code_normal);
      fragment.sendCodeButton.setText(R.string.send_code);
    }
  }

  protected final Integer doInBackground(String[] params) {
    return sendCode(params);
  }

  protected final void onPostExecute(Integer integer) {
    super.onPostExecute(integer);
    // Only the value 1 counts as success, so 0 or any engine status code takes the failure branch.
    if (integer == 1) {
      ToastHelper.getInstance(fragment.getActivity()).showShortResource(
          R.string.send_code_success);

      new TwoFactorResendTimer(fragment).start();
    } else {
      // A null or empty message, for example from a SecEngineException without one, falls back to
      // the generic failure string.
      if (TextUtils.isEmpty(fragment.phone)) {
        ToastHelper.getInstance(fragment.getActivity()).showShortResource(
            R.string.send_code_fail);
      } else {
        ToastHelper.getInstance(fragment.getActivity()).showShort(fragment.phone);
      }
      fragment.phoneEdit.setEnabled(true);
      fragment.sendCodeButton.setEnabled(true);
      fragment.sendCodeButton.setBackgroundResource(R.drawable.send_code_normal);
      fragment.sendCodeButton.setText(R.string.send_code);
    }
  }
}
