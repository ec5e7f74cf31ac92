/*
 * Runs a check of an account's server settings off the main thread and reacts when authentication
 * fails. doInBackground calls runSettingsChecks, which tests the incoming store first. Unless the
 * store URI starts with "eas", it then opens and closes the outgoing transport. Any exception
 * becomes an error code and is kept in lastException, while success returns null. onPostExecute
 * passes a non-null code to handleCheckFailure, which only acts on authentication errors.
 */
package net.renrira.secmail.settings.check;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.activity.setup.ServerType;
import net.renrira.secmail.controller.MessagingController;
import net.renrira.secmail.store.AccountInfoLoader;
import net.renrira.secmail.store.AuthenticationException;
import net.renrira.secmail.store.CertVerifyException;
import net.renrira.secmail.store.NetworkException;
import net.renrira.secmail.store.OutgoingTransport;
import net.renrira.secmail.helper.Logger;

public final class SettingsCheckTask extends AsyncTask {

    public static final int CHECK_INCOMING = 1;
    public static final int CHECK_OUTGOING = 2;
    private static final int RESULT_NONE = 0;
    private static final int RESULT_INCOMING_DONE = 2;
    private static final int RESULT_OUTGOING_DONE = 3;
    private static final int RESULT_STORE_DONE = 4;
    private static final int RESULT_FALLBACK = 6;
    private static final int ERROR_AUTHENTICATION = 11;
    private static final int ERROR_CERTIFICATE = 12;
    private static final int ERROR_UNKNOWN = 13;
    private static final int ERROR_NETWORK = 14;
    /**
     * Bitmask of CHECK_INCOMING and CHECK_OUTGOING; the constructor always sets both, giving 3.
     */
    final int checkFlags;
    final Account account;
    final Context context;
    final Application application;
    /**
     * Holds the exception behind the latest error code and stays null when every check passes.
     */
    Throwable lastException;
    private int pendingState = 0;
    /**
     * Gains a CHECK_ bit for each check that finished without throwing; if incoming passes and
     * outgoing throws, it ends at 1.
     */
    private int completedChecks = 0;
    private ServerType checkDirection;

    public SettingsCheckTask(Context context, Application application, Account account) {
        super();

        this.context = context;
        this.application = application;
        this.checkFlags = CHECK_INCOMING | CHECK_OUTGOING;
        this.account = account;
    }

    /**
     * Returns null on success or on an early return after cancellation, otherwise an ERROR_ code.
     * An incoming failure leaves the try block, so the outgoing check is skipped.
     */
    private Integer runSettingsChecks() {
        Integer result = null;
        try {

            MessagingController.initialize(this.application);

            if ((checkFlags & CHECK_INCOMING) != 0) {
                if (isCancelled()) {
                    return result;
                }

                checkDirection = ServerType.INCOMING;
                MessagingController.prepareServerCheck(this.context, account, checkDirection);
                AccountInfoLoader accountInfoLoaderApp = this.account.getAccountInfoLoader();
                // The stage code is published before checkSettings runs, so it marks the stage
                // being entered even if that check then throws.
                publishProgress(RESULT_INCOMING_DONE);
                accountInfoLoaderApp.checkSettings();
                completedChecks |= CHECK_INCOMING;
            }
            // accounts whose URI starts with "eas" skip the outgoing check
            if (!this.account.getStoreUri().startsWith("eas")) {
                if ((this.checkFlags & CHECK_OUTGOING) != 0 && !isCancelled()) {
                    checkDirection = ServerType.OUTGOING;
                    MessagingController.prepareServerCheck(this.context, this.account, checkDirection);
                    publishProgress(RESULT_OUTGOING_DONE);
                    OutgoingTransport outgoingTransport = OutgoingTransport.getInstance(this.account);
                    // The first close means open starts from a closed transport; open is the step
                    // that can throw, and the last close releases the connection after it
                    // succeeds.
                    outgoingTransport.close();
                    outgoingTransport.open();
                    outgoingTransport.close();
                    this.completedChecks |= CHECK_OUTGOING;
                }
            }
        } catch (AuthenticationException ae) {
            Logger.e("secmail", "Error while testing settings afe", ae);
            lastException = ae;
            result = ERROR_AUTHENTICATION;
        } catch (CertVerifyException cve) {
            Logger.e("secmail", "Error while testing settings cve", cve);
            lastException = cve;
            // A certificate failure that carries no chain is reported as ERROR_UNKNOWN, the same
            // as an unexpected throwable.
            result = (cve.getCertChain() != null)
                    ? ERROR_CERTIFICATE
                    : ERROR_UNKNOWN;
        } catch (NetworkException ne) {
            Logger.e("secmail", "Error while testing settings ne", ne);
            lastException = ne;
            result = ERROR_NETWORK;
        } catch (Throwable t) {
            Logger.e("secmail", "Error while testing settings t", t);
            lastException = t;
            result = ERROR_UNKNOWN;
        }
        return result;
    }

    /**
     * Only ERROR_AUTHENTICATION triggers any action; every other code leaves the switch untouched.
     */
    private void handleCheckFailure(Integer result) {
        if (isCancelled() || result == null) {
            return;
        }

        switch (result.intValue()) {
            case ERROR_AUTHENTICATION: {
                // Accounts without a stored password are left unchanged.
                if (account.isPasswordStored()) {
                    account.setPasswordExpired(true);
                    // The expired flag is saved before the broadcast, which carries the account's
                    // email in the "email" extra.
                    account.save(AccountManager.getInstance(Secmail.appContext));
                    LocalBroadcastManager
                            .getInstance(Secmail.appContext)
                            .sendBroadcast(new Intent("net.renrira.secmail.ACTION_PASSWORD_CHANGED").putExtra("email", account.getEmail()));
                }
                break;
            }
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // The Integer code, or null on success, becomes the argument of onPostExecute.
        return runSettingsChecks();
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(final Object result) {
        // Casting null to Integer is legal, so the cast can safely come before the null check.
        Integer iResult = (Integer) result;
        if (isCancelled() || result == null) {
            return;
        }
        handleCheckFailure(iResult);
    }
}
