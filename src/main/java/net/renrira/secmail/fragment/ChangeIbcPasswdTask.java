/*
 * Changes a user's IBC password on a background thread and reports the outcome to the hosting
 * activity. onPreExecute shows a progress dialog tagged change_ibc_passwd_process_dialog, and
 * doInBackground calls IbcUtil.modifyPassword. Then onPostExecute or onCancelled dismisses that
 * dialog and passes the status and a message to the activity if it implements
 * ChangePasswdResultListener. The fragment's userId field carries the error message from the
 * worker thread to the UI thread.
 */
package net.renrira.secmail.fragment;

import android.os.AsyncTask;

import com.velrolor.api.SecEngineException;

import net.renrira.secmail.R;
import net.renrira.secmail.crypto.IbcUtil;

final class ChangeIbcPasswdTask extends AsyncTask<Void, Void, Integer> {

  public ChangeIbcPasswdTask(ChangeIbcPasswdTaskFragment changeIbcPasswdTaskFragment, String userId2, String oldPassword2, String newPassword) {
    fragment = changeIbcPasswdTaskFragment;

    userId = userId2;
    oldPassword = oldPassword2;
    newPassword2 = newPassword;
  }

  final ChangeIbcPasswdTaskFragment fragment;

  private String userId;
  private String oldPassword;
  private String newPassword2;

  /**
   * Returns 1 on success, 0 when no IbcUtil instance exists, or the engine's status code from
   * SecEngineException; in both failure cases the message is left in fragment.userId for the
   * result callback.
   */
  private Integer changePassword() {
    int result = 0;
    try {
      IbcUtil ibcUtil = IbcUtil.getInstance();
      if (ibcUtil == null) {
        fragment.userId = "安全引擎初始化失败";
        return 0;
      }

      ibcUtil.modifyPassword(userId, oldPassword, newPassword2);
      result = 1;
    } catch (SecEngineException e) {
      fragment.userId = e.getMessage();
      result = e.getStatus();
    }
    return result;
  }

  private void onChangeResult(Integer integer) {
    super.onPostExecute(integer);

    if (fragment.activity != null && !fragment.isDetached()) {
      ProgressDialogFragment progress = (ProgressDialogFragment) fragment.activity.getFragmentManager()
          .findFragmentByTag("change_ibc_passwd_process_dialog");
      if (progress != null) {
        // dismissAllowingStateLoss avoids the exception a plain dismiss throws once the activity
        // has saved its state.
        progress.dismissAllowingStateLoss();
      }

      if (fragment.activity instanceof ChangePasswdResultListener) {
        ((ChangePasswdResultListener) fragment.activity).onChangePasswdResult(integer, fragment.userId);
      }
    }
  }

  protected final Integer doInBackground(Void avoid[]) {
    return Integer.valueOf(changePassword());
  }

  /**
   * A dismissed progress dialog cancels the task, but the password may still have been changed:
   * its result is reported as when the task is not cancelled.
   */
  protected final void onCancelled(Integer integer) {
    super.onCancelled(integer);
    onChangeResult(integer);
  }

  protected final void onPostExecute(Integer integer) {
    super.onPostExecute(integer);
    if (fragment.activity != null && !fragment.isDetached()) {
      ProgressDialogFragment progress = (ProgressDialogFragment) fragment.activity.getFragmentManager()
          .findFragmentByTag("change_ibc_passwd_process_dialog");
      if (progress != null) {
        progress.dismissAllowingStateLoss();
      }

      if (fragment.activity instanceof ChangePasswdResultListener) {
        ((ChangePasswdResultListener) fragment.activity).onChangePasswdResult(integer, fragment.userId);
      }
    }
  }

  protected final void onPreExecute() {
    super.onPreExecute();
    if (fragment.activity != null) {
      // The tag given here is the one the result handlers look up to dismiss the dialog, so the
      // two must match.
      ProgressDialogFragment.newInstance("", fragment.getString(R.string.ibc_download_key))
          .show(fragment.activity.getFragmentManager(), "change_ibc_passwd_process_dialog");
    }
  }
}
