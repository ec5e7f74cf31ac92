/*
 * Runs an account's incoming and outgoing server checks on a background thread and reports
 * progress and a result code to AccountCheckSettingsFragment on the UI thread.
 * checkAccountSettings runs in doInBackground and publishes stage codes 2 and 3, which
 * handleProgress forwards. onPostExecute passes the return value to handleCheckResult, which
 * reports 4 for success or the failure code. While checking, the task writes singleCheck,
 * serverType and checkedFlags on the fragment. Cancellation is checked before each direction and
 * again before anything is reported.
 */
package net.renrira.secmail.activity.setup;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.controller.MessagingController;
import net.renrira.secmail.store.AccountInfoLoader;
import net.renrira.secmail.store.AuthenticationException;
import net.renrira.secmail.store.CertVerifyException;
import net.renrira.secmail.store.NetworkException;
import net.renrira.secmail.store.OutgoingTransport;
import net.renrira.secmail.helper.EmailPatterns;
import net.renrira.secmail.helper.NetworkHelper;
import net.renrira.secmail.helper.Logger;

/**
 * 异步检查帐号的收件、发件服务器设置，并把进度和结果回报给 AccountCheckSettingsFragment
 */
final class AccountCheckTask extends AsyncTask<Object, Integer, Integer> {
	
	final AccountCheckSettingsFragment fragment;
    final Context context;
    final Application application;
    /**
     * Bit mask: bit 1 selects the incoming check and bit 2 the outgoing check, so 3 runs both.
     */
    final int checkDirections;
    final Account account;
    /**
     * Set only by the catch blocks in checkAccountSettings, on the background thread, and read in
     * handleCheckResult on the UI thread; it stays null when the checks pass.
     */
    Throwable error;

    public AccountCheckTask(AccountCheckSettingsFragment fragment, int direction, Account account) {
    	this.fragment = fragment;
        // Both contexts come from the fragment's activity at construction, so the fragment must be
        // attached when the task is created; the background work then uses these instead of the
        // activity.
        context = this.fragment.getActivity().getApplicationContext();
        application = this.fragment.getActivity().getApplication();
        checkDirections = direction;
        this.account = account;
    }

    /**
     * Returns null when every selected check passes or when cancellation stops it early. Otherwise
     * it returns 11 for an authentication failure, 12 for a certificate problem with a chain, 13
     * for any other failure, or 14 when there is no network.
     */
    private Integer checkAccountSettings() {
        Integer result = null;
        try {
        	//验证网络可用性
            if (!NetworkHelper.isNetworkAvailable(application)) {
                throw new NetworkException("网络不可用，请检查网络设置后重试");
            }
            MessagingController.initialize(application);
            this.fragment.singleCheck = (checkDirections & 1) != 0
                    && (checkDirections & 2) != 0;
            // After this line singleCheck is false only when both bits are set: direction 1 or 2
            // gives true, and 3 gives false.
            this.fragment.singleCheck = !this.fragment.singleCheck;
            if ((checkDirections & 1) != 0) {
                if (isCancelled()) {
                    return result;
                }
                
                this.fragment.serverType = ServerType.INCOMING;
                MessagingController.prepareServerCheck(context, account,this.fragment.serverType);
                AccountInfoLoader loader = account.getAccountInfoLoader();
                publishProgress(2);
                // checkSettings reports failure by throwing, so bit 1 is added to checkedFlags
                // only when the incoming check passes.
                loader.checkSettings();
                this.fragment.checkedFlags |= 1;
            }
            // 未设置类型且地址匹配时，类型设为 "3"
            if (account.getProtocolType() == null && EmailPatterns.STORE_URI_PATTERN.matcher(account.getStoreUri().toLowerCase()).matches()) {
            	account.setProtocolType("3");
            }
            // For store URIs beginning with "eas" the outgoing check is skipped even when bit 2 is
            // set, and the account is marked verified after the incoming step alone.
            if (account.getStoreUri().startsWith("eas")) {
            	account.markVerified();
                account.save(AccountManager.getInstance(Secmail.appContext));
                // Success resets the shared auth failure counter and broadcasts, so receivers can
                // refresh the login state; the authentication catch block increments the same
                // counter.
                Secmail.authFailedCount = 0;
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("net.renrira.secmail.Action.authFailedCountReceiver"));
            } else {
                if ((checkDirections & 2) != 0) {
                    if (isCancelled()) {
                        return result;
                    }
                    
                  this.fragment.serverType = ServerType.OUTGOING;
                  MessagingController.prepareServerCheck(context, account,this.fragment.serverType);
                  
                    publishProgress(3);
                    OutgoingTransport transport = OutgoingTransport.getInstance(account);
                    transport.close();
                    // Success means open returned without throwing; the connection is closed again
                    // right away, and any exception goes to the catch blocks.
                    transport.open();
                    transport.close();
                    this.fragment.checkedFlags |= 2;
                }
                
                //提示刷新登录状态
                account.markVerified();
                // Reached only when every selected direction passed, because any exception jumps
                // straight to the catch blocks.
                account.save(AccountManager.getInstance(Secmail.appContext));
                Secmail.authFailedCount = 0;
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("net.renrira.secmail.Action.authFailedCountReceiver"));
            }
        } catch (AuthenticationException afe) {
        	
        	//提示刷新登录状态
        	Secmail.authFailedCount += 1;
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("net.renrira.secmail.Action.authFailedCountReceiver"));
            Logger.e("secmail", "Error while testing settings afe", afe);
            error = afe;
            result = 11;
        } catch (CertVerifyException cve) {
            Logger.e("secmail", "Error while testing settings cve", cve);
            error = cve;
            // A certificate failure that carries a chain gets its own code 12; without a chain it
            // is treated as a general failure, 13.
            result = cve.getCertChain() != null
                    ? 12
                    : 13;
        } catch (NetworkException ne) {
            Logger.e("secmail", "Error while testing settings ne", ne);
            error = ne;
            // 14 only when the phone has no network; a server that cannot be reached fails as
            // servers do (13), so the setup goes on to the next one
            result = NetworkHelper.isNetworkAvailable(application) ? 13 : 14;
        } catch (Throwable t) {
            Logger.e("secmail", "Error while testing settings t", t);
            error = t;
            result = 13;
        }
        return result;
    }

    /**
     * Runs on the UI thread. A null result means success and is reported as stage 4 with no error.
     * Codes 11 to 14 pass through together with the stored error, and any other value falls back
     * to 6; for example, a CertVerifyException without a chain gives 13, which is reported as
     * reason 13.
     */
    private void handleCheckResult(Integer result) {
        if (isCancelled()) { return; }
        if (result == null) {
            this.fragment.reportProgress(4 , null);
            return;
        }
        int reason = 6;
        switch (result) {
            case 11:
                reason = 11;
                break;
            case 12:
                reason = 12;
                break;
            case 13:
                reason = 13;
                break;
            case 14:
                reason = 14;
                break;
        }
        this.fragment.reportProgress(reason , error);
    }

    /**
     * Forwards the stage codes 2 (incoming) and 3 (outgoing) sent by publishProgress; they are
     * dropped once the task is cancelled.
     */
    private void handleProgress(Integer progress) {
        if (isCancelled()) { return; }
        this.fragment.reportProgress(progress , null);
    }
    
    @Override
    protected final Integer doInBackground(Object... params) { 
    	return checkAccountSettings(); 
    }

    @Override
    protected final void onPostExecute(Integer result) { 
    	handleCheckResult(result); 
    }

    @Override
    protected final void onProgressUpdate(Integer... progress) { 
    	// Only the first value is read; every publishProgress call here passes a single value.
    	handleProgress(progress[0]);
    }
    
    @Override
    protected final void onCancelled () { 
    	super.onCancelled();
    }
}
