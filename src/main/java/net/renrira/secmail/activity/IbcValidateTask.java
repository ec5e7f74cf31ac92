/*
 * Activates an identity and downloads its data with IbcUtil on a background thread, then tells the
 * list screen whether activation worked. The background step yields 1 on success and 2 when no
 * IbcUtil instance is available. When a SecEngineException is thrown, the result is the status it
 * carries. On the UI thread, a result of 1 reports code 9 to the screen, marks the account as
 * validated and saves it to the activity's preferences; any other result reports code 2.
 */
package net.renrira.secmail.activity;

import android.os.AsyncTask;

import com.velrolor.api.SecEngineException;

import net.renrira.secmail.crypto.IbcUtil;

final class IbcValidateTask extends AsyncTask {

    final MessageListBySubject$IbcValidateTaskFragment fragment;
    String userName;
    String password;
    String certificate;

    public IbcValidateTask(MessageListBySubject$IbcValidateTaskFragment messagelistbysubject$ibcvalidatetaskfragment, String s, String s1, String s2) {
        fragment = messagelistbysubject$ibcvalidatetaskfragment;
        userName = s;
        password = s1;
        certificate = s2;
    }

    private Integer validateIbc() {
        Integer i;
        try {
            IbcUtil ibcutil = IbcUtil.getInstance();
            if (ibcutil == null) {
                i = Integer.valueOf(2);
            } else {
                ibcutil.activateIdentityAndDownload(userName, password, certificate);
                i = Integer.valueOf(1);
            }
        } catch (SecEngineException secengineexception) {
            secengineexception.printStackTrace();
            // The exception's status becomes the result, so any status other than 1 ends in the
            // failure branch of onPostExecute.
            i = secengineexception.getStatus();
        }
        return i;
    }

    private void handleIbcResult(Integer integer) {
        if (isCancelled())
            return;
        switch (integer.intValue()) {
            case 1: // '\001'
                if (fragment.activity != null) {
                    fragment.activity.handleFetchResult(9, null);
                    fragment.activity.account.onIbcValidated();
                    fragment.activity.account.save(fragment.activity.preferences);
                }
                return;
        }
        return;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        return validateIbc();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Integer integer = (Integer) obj;
        if (isCancelled())
            return;
        switch (integer.intValue()) {
            case 1: // '\001'
                if (fragment.activity != null) {
                    fragment.activity.handleFetchResult(9, null);
                    // Saving comes after onIbcValidated, so whatever that call changed on the
                    // account is written to the preferences.
                    fragment.activity.account.onIbcValidated();
                    fragment.activity.account.save(fragment.activity.preferences);
                }
                return;
            default:
                // not activated: the error dialog, and the code may be entered again
                if (fragment.activity != null) {
                    fragment.activity.handleFetchResult(2, null);
                }
                return;
        }
    }

}
