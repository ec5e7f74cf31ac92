/*
 * Runs the certificate request off the UI thread and reports each stage to the task fragment's
 * activity as an integer state through updateState. The background work first publishes progress
 * 0. It then calls CertStore.requestPkcs12Email for the account's address. Success yields 3, while
 * any exception is stored and yields 5. onProgressUpdate and onPostExecute run on the UI thread,
 * and both stop reporting once the task is cancelled.
 */
package net.renrira.secmail.activity.setup;

import android.os.AsyncTask;

import net.renrira.secmail.Account;
import net.renrira.secmail.crypto.CertStore;

final class CertificateCheckTask extends AsyncTask<Object, Integer, Integer> {
    final Account account;
    /**
     * Only the failure path of the background work sets this, and onPostExecute reads it.
     * AsyncTask orders these two calls, so the field needs no further synchronization.
     */
    Exception exception;
    final AccountSetupApplyingCertificate.TaskFragment fragment;

    public CertificateCheckTask(AccountSetupApplyingCertificate.TaskFragment taskFragment, Account acc) {
        this.fragment = taskFragment;
        this.account = acc;
    }

    private Integer checkCertificate() {
        publishProgress(new Integer[]{Integer.valueOf(0)});
        // If the task was cancelled right after the first progress report, it returns null.
        // AsyncTask then calls onCancelled instead of onPostExecute.
        if (isCancelled()) {
            return null;
        }
        int result;
        try {
            CertStore.requestPkcs12Email(this.account.getEmail());
            // The certificate comes with a validation mail, which the account now waits for.
            this.account.setNeedFetchCertificate(true);
            result = 3;
        } catch (Exception e) {
            this.exception = e;
            result = 5;
        }
        return Integer.valueOf(result);
    }

    private void notifyResult(Integer result) {
        if (!isCancelled()) {
            if (result.intValue() == 3) {
                this.fragment.activity.updateState(3, null);
            } else if (result.intValue() == 5) {
                this.fragment.activity.updateState(5, this.exception);
            } else {
                this.fragment.activity.updateState(4, null);
            }
        }
    }

    private void notifyProgress(Integer... progress) {
        if (!isCancelled()) {
            this.fragment.activity.updateState(progress[0], null);
        }
    }

    @Override
    protected final Integer doInBackground(Object... params) {
        return checkCertificate();
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(Integer result) {
        if (!isCancelled()) {
            if (result.intValue() == 3) {
                this.fragment.activity.updateState(3, null);
            } else if (result.intValue() == 5) {
                this.fragment.activity.updateState(5, this.exception);
            } else {
                this.fragment.activity.updateState(4, null);
            }
        }
    }

    @Override
    protected final void onProgressUpdate(Integer... progress) {
        if (!isCancelled()) {
            this.fragment.activity.updateState(progress[0], null);
        }
    }
}
