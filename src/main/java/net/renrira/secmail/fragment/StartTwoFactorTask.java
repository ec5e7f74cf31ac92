/*
 * Turns on two-factor key protection for an account in the background and reports the result to
 * the hosting activity. onPreExecute shows a progress dialog tagged ibc_start_two_factor_dialog.
 * doInBackground calls IbcUtil.setKeyProtection, then marks the account as two-factor enabled and
 * saves it. onPostExecute or onCancelled dismisses the dialog, removes the task fragment and
 * passes the status to the activity if it implements TwoFactorResultListener. The fragment's phone
 * field carries the error message from the worker thread to the UI thread.
 */
package net.renrira.secmail.fragment;

import android.os.AsyncTask;

import com.velrolor.api.SecEngineException;

import net.renrira.secmail.R;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.crypto.IbcUtil;

final class StartTwoFactorTask extends AsyncTask<Void, Void, Integer> {

  /**
   * The arguments after the first are stored in code, password and token in that order, and passed
   * to setKeyProtection in the same order.
   */
  public StartTwoFactorTask(StartTwoFactorTaskFragment startTwoFactorTaskFragment, String phone2, String encryptPhone,
      String code2, String privatekey2) {
    fragment = startTwoFactorTaskFragment;

    phone = phone2;
    code = encryptPhone;
    password = code2;
    this.token = privatekey2;
  }

  private String phone;
  private String code;
  private String password;
  private String token;

  /**
   * Returns 1 on success, 0 when no IbcUtil instance exists, or the engine's status from
   * SecEngineException, leaving the message in fragment.phone for both failures.
   */
  private Integer startTwoFactor() {
    int result = 0;
    try {
      IbcUtil ibcUtil = IbcUtil.getInstance();
      if (ibcUtil == null) {
        fragment.phone = "安全引擎初始化失败";
        return 0;
      }
      ibcUtil.setKeyProtection(phone, code, password, token);
      // The account is changed and saved only after setKeyProtection returns without throwing, so
      // a failure leaves it untouched.
      fragment.account.enableTwoFactor();
      fragment.account.save(AccountManager.getInstance(fragment.getActivity()));
      result = 1;
    } catch (SecEngineException e) {
      fragment.phone = e.getMessage();
      result = e.getStatus();
    }
    return result;
  }

  private void onStartTwoFactorResult(Integer integer) {
    super.onPostExecute(integer);

    if (fragment.activity != null && !fragment.isDetached()) {
      ProgressDialogFragment progress = (ProgressDialogFragment) fragment.activity.getFragmentManager()
          .findFragmentByTag("ibc_start_two_factor_dialog");
      if (progress != null) {
        progress.dismissAllowingStateLoss();
      }
      fragment.activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

      if (fragment.activity instanceof TwoFactorResultListener) {
        ((TwoFactorResultListener) fragment.activity).onTwoFactorResult(integer, fragment.phone);
      }
    }
  }

  final StartTwoFactorTaskFragment fragment;

  protected final Integer doInBackground(Void avoid[]) {
    return Integer.valueOf(startTwoFactor());
  }

  /**
   * A dismissed progress dialog cancels the task, but the key protection may still have been
   * applied: its result is reported as when the task is not cancelled.
   */
  protected final void onCancelled(Integer integer) {
    super.onCancelled(integer);
    onStartTwoFactorResult(integer);
  }

  protected final void onPostExecute(Integer integer) {
    super.onPostExecute(integer);

    if (fragment.activity != null && !fragment.isDetached()) {
      ProgressDialogFragment progress = (ProgressDialogFragment) fragment.activity.getFragmentManager()
          .findFragmentByTag("ibc_start_two_factor_dialog");
      if (progress != null) {
        progress.dismissAllowingStateLoss();
      }
      // commitAllowingStateLoss lets the removal go through even after the activity has saved its
      // state.
      fragment.activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

      if (fragment.activity instanceof TwoFactorResultListener) {
        ((TwoFactorResultListener) fragment.activity).onTwoFactorResult(integer, fragment.phone);
      }
    }
  }

  protected final void onPreExecute() {
    // The dialog is shown only while the fragment is attached to a live activity.
    if (fragment.activity != null && !fragment.isDetached()) {
      ProgressDialogFragment.newInstance("", fragment.getString(R.string.ibc_bind_phone))
          .show(fragment.activity.getFragmentManager(), "ibc_start_two_factor_dialog");
    }
    super.onPreExecute();
  }
}
