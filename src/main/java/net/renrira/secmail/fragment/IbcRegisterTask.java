/*
 * Registers an email for IBC, then waits for the activation mail by polling the inbox, and reports
 * to the activity as an IbcRegisterListener. register sends the registration request and starts
 * the fragment's network checker, then syncs the inbox in rounds until the fragment's cancelled
 * flag is set or the retries run out. With the flag set, the stored activation message is marked
 * read and deleted, and the identity is activated with the stored code. onPostExecute shows a
 * retry dialog for result 2; for any other result it removes the fragment and delivers the result
 * with fragment.userIdText.
 */
package net.renrira.secmail.fragment;

import android.os.AsyncTask;

import com.velrolor.api.SecEngineException;

import net.renrira.secmail.R;
import net.renrira.secmail.crypto.IbcUtil;
import net.renrira.secmail.controller.MessagingController;
import net.renrira.secmail.helper.Logger;
import net.renrira.secmail.store.Flag;
import net.renrira.secmail.store.MailMessage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

final class IbcRegisterTask extends AsyncTask {
    final IbcRegisterTaskFragment fragment;
    String email;
    String password;
    String nickname;

    public IbcRegisterTask(IbcRegisterTaskFragment fragment, String email, String password, String name) {
        this.fragment = fragment;
        this.email = email;
        this.password = password;
        this.nickname = name;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // The tag must match the one onPostExecute uses to find and dismiss the dialog.
        if (fragment.activity != null) {
            ProgressDialogFragment progressFragment = ProgressDialogFragment.newInstance("", fragment.getString(R.string.ibc_register_process));
            progressFragment.show(fragment.activity.getFragmentManager(), "register_ibc_process_dialog");
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return register();
    }

    @Override
    protected final void onPostExecute(Object o) {
        super.onPostExecute((Integer) o);

        if (fragment.activity != null && !fragment.isDetached()) {
            ProgressDialogFragment progressFragment = (ProgressDialogFragment) fragment.activity.getFragmentManager().findFragmentByTag("register_ibc_process_dialog");
            if (progressFragment != null) {
                progressFragment.dismissAllowingStateLoss();
            }

            // Result 2 means the wait ended without fragment.cancelled. It keeps the task fragment
            // in place and shows the timeout retry dialog instead of reporting.
            if (((int) (Integer) o) == 2) {
                fragment.showTimeoutRetryDialog((Integer) o);
            } else {
                // Every other result removes the fragment and passes fragment.userIdText, which
                // holds an error message, or the password for result 3.
                fragment.activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

                ((IbcRegisterListener) fragment.activity).onRegisterResult((Integer) o, fragment.userIdText);
            }
        }
    }

    /**
     * Performs the same steps as onPostExecute, for a result already typed as Integer.
     */
    private void handleResult(Integer result) {
        super.onPostExecute(result);

        if (fragment.activity != null && !fragment.isDetached()) {
            // dismiss进度对话框
            ProgressDialogFragment progressFragment = (ProgressDialogFragment) fragment.activity.getFragmentManager().findFragmentByTag("register_ibc_process_dialog");
            if (progressFragment != null) {
                progressFragment.dismissAllowingStateLoss();
            }

            if (result == 2) {
                fragment.showTimeoutRetryDialog(result);
            } else {
                fragment.activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

                ((IbcRegisterListener) fragment.activity).onRegisterResult(result, fragment.userIdText);
            }
        }
    }

    /**
     * Result codes: 0 for a missing engine, 1 when done, 2 when the wait timed out, 3 when the
     * member status is 3 afterwards, or a SecEngineException status.
     */
    private Integer register() {
        int result = 0;
        IbcUtil ibc = null;
        try {
            ibc = IbcUtil.getInstance();
            if (ibc == null) {
                fragment.userIdText = "安全引擎初始化失败";
                result = 0;
            } else {
                // When fragment.timedOut is set, the request and the network checker are not
                // started again, and only the polling below runs.
                if (!fragment.timedOut) {
                    ibc.registerMailIdEx(this.email, password, nickname);
                    Logger.d("TAGD", "注册IBC请求");
                    fragment.startNetworkChecker();
                }
                Logger.d("TAGD", "邮件自动激活");
                // The counter goes 5, 4, 3, 2, 1, 0, -1, and the loop stops once it drops below
                // zero. That gives at most six rounds of roughly 3 s, a sync and 2 s, about 30
                // seconds before result 2.
                int times = 5;

                while (true) {
                    try {
                        // 取消检查
                        if (this.isCancelled() || fragment.cancelled) {
                            break;
                        }
                        Thread.sleep(3000);
                        // 取消检查
                        if (this.isCancelled() || fragment.cancelled) {
                            break;
                        }
                        MessagingController mc = MessagingController.getInstance(fragment.activity.getApplication());
                        // Each round asks MessagingController to sync the inbox, so a newly
                        // arrived activation mail can be found.
                        mc.synchronizeMailbox(fragment.account, fragment.account.getInboxFolderName(), null, null);

                        Thread.sleep(2000);
                    } catch (Exception e) {
                        // 忽略同步异常，继续重试
                    }

                    if (this.isCancelled() || fragment.cancelled) {
                        break;
                    }
                    times--;
                    if (times < 0) {
                        break;
                    }
                }

                // A cancelled AsyncTask skips activation and goes straight to the member-status
                // check.
                if (!this.isCancelled()) {
                    // Leaving the loop without fragment.cancelled means the retries ran out, which
                    // is reported as 2.
                    if (!fragment.cancelled) {
                        return 2;
                    }

                    // 标为已读，并删除已下载的激活邮件
                    List<Long> ids = new ArrayList<Long>();
                    // Uses the message and code stored by the mailbox listener, so both must be
                    // set before fragment.cancelled becomes true.
                    ids.add(fragment.networkInfo
                            .getId());
                    fragment.monitor.setFlag(
                            fragment.account,
                            ids, Flag.SEEN,
                            true);
                    List<MailMessage> deleteList = new LinkedList<MailMessage>();
                    deleteList.add(fragment.networkInfo);
                    fragment.monitor.deleteMessages(deleteList);
                    Logger.d("TAGD", "删除邮件" + fragment.networkInfo.getSubject());

                    // Activation uses the verification code taken from the activation mail's
                    // header.
                    ibc.activateIdentityAndDownload(this.email, password, fragment.passwordText);
                }

                // Status 3 returns 3 and puts the password in userIdText for onRegisterResult; any
                // other status returns 1.
                if (ibc.getMemberStatus(fragment.account) == 3) {
                    fragment.userIdText = password;
                    return 3;
                } else {
                    return 1;
                }
            }
        } catch (SecEngineException e) {

            // Only SecEngineException is caught here. Its status becomes the result and its
            // message goes to userIdText.
            Logger.e("secmail", this.email + " register failed: " + e.getStatus());
            e.printStackTrace();

            fragment.userIdText = e.getMessage();
            result = e.getStatus();

        }
        return result;
    }

}
