/*
 * Runs the password-recovery exchange off the main thread. It makes sure the account has a
 * persisted forget GUID, asks the security engine to send the recovery mail tagged with that GUID,
 * then polls the inbox. Polling stops when fragment.mailReceived turns true, when the task is
 * cancelled, or when retries run out. A received mail is marked seen and deleted. The integer
 * result picks the UI path in onPostExecute: 2 offers a retry dialog, and anything else removes
 * the fragment and reports to its ForgetPwdResultListener.
 */
package net.renrira.secmail.fragment;

import android.os.AsyncTask;

import com.velrolor.api.SecEngineException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.controller.MessagingController;
import net.renrira.secmail.controller.MessagingListener;
import net.renrira.secmail.crypto.IbcUtil;
import net.renrira.secmail.helper.Logger;
import net.renrira.secmail.helper.StringUtils;
import net.renrira.secmail.store.Flag;
import net.renrira.secmail.store.Folder;
import net.renrira.secmail.store.MailMessage;

final class ForgetPwdTask extends AsyncTask<Object, Void, Integer> {

    final IbcForgetPwdTaskFragment fragment;

    private ForgetPwdTask(IbcForgetPwdTaskFragment fragment) {
        this.fragment = fragment;
    }

    ForgetPwdTask(IbcForgetPwdTaskFragment fragment, byte unused) {
        this(fragment);
    }

    @Override
    protected Integer doInBackground(Object... params) {
        // Result codes: 0 means cancelled or engine unavailable, 1 means mail received, and 2
        // means no mail after all retries. When SecEngineException is thrown, the result is the
        // engine's own status.
        Integer retCode = 0;
        try {
            IbcUtil ibcUtil = IbcUtil.getInstance();
            if (ibcUtil != null) {
                fragment.forgetGuid = fragment.account.getForgetGuid();

                // The GUID is saved on the account before the request goes out. A later run, and
                // the listener that compares against account.getForgetGuid(), therefore use the
                // same value.
                if (StringUtils.isEmpty(fragment.forgetGuid)) {
                    fragment.forgetGuid = UUID.randomUUID().toString();

                    fragment.account.setForgetGuid(fragment.forgetGuid);
                    fragment.account.save(AccountManager.getInstance(fragment.getActivity()));
                }

                // When authRequested is already set, the request is not sent again and the task
                // only polls for the earlier mail.
                if (!fragment.authRequested) {
                    String extHeader = "";
                    ibcUtil.startTwoFactorAuth(fragment.account.getEmail(), extHeader, 0, 1, "",
                            "MH:X-IBC-FORGETGUID:" + fragment.forgetGuid);
                    fragment.beginWaitingForMail();
                }
                // The check after each round post-decrements from 5 and breaks at 0. That gives 5,
                // 4, 3, 2, 1 passing and 0 stopping, so at most six sync rounds of about five
                // seconds of sleep each.
                int retryTime = 5;//没收到邮件时最多再重试5次，之后放弃
                while (!isCancelled() && !fragment.mailReceived) {
                    // Exceptions from the sleeps or the sync are swallowed, so a failed or
                    // interrupted round still counts against retryTime.
                    try {
                        Thread.sleep(3000L);
                        if (isCancelled() || fragment.mailReceived) {
                            break;
                        }
                        MessagingController.getInstance(fragment.activity.getApplication()).synchronizeMailbox(fragment.account,
                                fragment.account.getInboxFolderName(), (MessagingListener) null, (Folder) null);
                        Thread.sleep(2000L);
                    } catch (Exception e) {
                    }
                    if (isCancelled() || fragment.mailReceived) break;
                    if ((retryTime--) <= 0) break;
                }
                if (isCancelled()) {
                    retCode = 0;
                } else {
                    if (fragment.mailReceived) {
                        // The recovery mail is first marked seen by id and then deleted, using the
                        // message the listener stored on the fragment.
                        List<Long> sendToTrush = new ArrayList<Long>();
                        //标记已读
                        sendToTrush.add(fragment.message.getId());
                        fragment.controller.setFlag(fragment.account, sendToTrush,
                                Flag.SEEN, true);
                        //删除邮件
                        List<MailMessage> msgList = new LinkedList<MailMessage>();
                        msgList.add(fragment.message);
                        fragment.controller.deleteMessages(msgList);
                        Logger.d("TAGD", "删除邮件" + fragment.message.getUid());
                        //收到验证邮件
                        retCode = 1;
                    } else {
                        //未收到验证邮件
                        retCode = 2;
                    }
                }
            } else {
                fragment.errorMessage = "安全引擎初始化失败";
                retCode = 0;
            }
        } catch (SecEngineException e) {
            e.printStackTrace();
            fragment.errorMessage = e.getMessage();
            retCode = e.getStatus();
        }

        return retCode;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (fragment.activity != null && !fragment.isDetached()) {
            ProgressDialogFragment dlgFragment = (ProgressDialogFragment) fragment.activity.getFragmentManager()
                    .findFragmentByTag("tag_forget_pwd_process_dialog");
            if (dlgFragment != null) {
                dlgFragment.dismissAllowingStateLoss();
            }
            // Only the no-mail result keeps the fragment for a retry. All others, including engine
            // statuses, end the flow and pass fragment.code as the password argument.
            if (result == 2) {
                fragment.showTimeoutRetryDialog(result);
            } else {
                fragment.activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

                ForgetPwdResultListener retryHost = fragment.getRetryHost();
                if (retryHost != null) {
                    retryHost.onForgetPwdResult(result, fragment.code, fragment.errorMessage);
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (fragment.activity != null && !fragment.isDetached()) {
            ProgressDialogFragment dlgFragment = ProgressDialogFragment.newInstance("",
                    fragment.getString(R.string.forget_password_process_info));

            dlgFragment.setListener(fragment);
            dlgFragment.show(fragment.activity.getFragmentManager(), "tag_forget_pwd_process_dialog");
        }
    }
}
