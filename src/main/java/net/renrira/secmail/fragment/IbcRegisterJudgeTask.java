/*
 * Asks the security engine for the account's member status in the background and reports it to the
 * host activity. A progress dialog tagged ibc_register_judge is shown before the check and
 * dismissed after it. A result of -1 shows the stored error as a toast. A result of 1 marks the
 * account as IBC-registered and saves it, unless it was already marked.
 */
package net.renrira.secmail.fragment;

import android.os.AsyncTask;

import com.velrolor.api.SecEngineException;

import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.crypto.IbcUtil;
import net.renrira.secmail.view.ToastHelper;

final class IbcRegisterJudgeTask extends AsyncTask<Object, Void, Integer> {

    final IBCRegisterJudgeFragment fragment;

    private IbcRegisterJudgeTask(IBCRegisterJudgeFragment fragment) {
        this.fragment = fragment;
    }

    IbcRegisterJudgeTask(IBCRegisterJudgeFragment fragment, byte unused) {
        this(fragment);
    }

    @Override
    protected final Integer doInBackground(Object... args) {
        IbcUtil ibcUtil = IbcUtil.getInstance();
        // -1 means the engine threw an exception or is unavailable, and errorMessage then holds its text.
        Integer loginRet = -1;
        if (ibcUtil == null) {
            fragment.errorMessage = "安全引擎初始化失败";
            return loginRet;
        }
        try {
            loginRet = ibcUtil.getMemberStatus(fragment.account);
        } catch (SecEngineException e) {
            e.printStackTrace();
            fragment.errorMessage = e.getMessage();
        }
        return loginRet;
    }

    @Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (fragment.activity != null) {
			ProgressDialogFragment dlgFragment = ProgressDialogFragment.newInstance("",
					fragment.getString(R.string.ibc_register_status_judge));
			dlgFragment.show(fragment.activity.getFragmentManager(), "ibc_register_judge");
		}
	}
	
    @Override
    protected final void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // Without an activity, the progress dialog is not dismissed and neither the listener nor
        // the account is updated.
        if (fragment.activity != null) {
            ProgressDialogFragment fragment1 = (ProgressDialogFragment) fragment.activity.getFragmentManager()
                    .findFragmentByTag("ibc_register_judge");
            if (fragment1 != null) {
                fragment1.dismissAllowingStateLoss();
            }

            if (result == -1) {
                ToastHelper.getInstance(fragment.activity).showShort(fragment.errorMessage);
            }

            // The activity is notified only if it implements RegisterJudgeListener. Any status,
            // including -1, is passed on.
            if (fragment.activity instanceof RegisterJudgeListener) {
                ((RegisterJudgeListener) fragment.activity).onRegisterJudged(result);
            }

            // The isIbcRegistered check avoids a redundant save when the account is already
            // marked.
            if (result == 1 && !fragment.account.isIbcRegistered()) {
                fragment.account.markIbcRegistered();
                fragment.account.save(AccountManager.getInstance(fragment.activity));
            }

        }
    }
}
