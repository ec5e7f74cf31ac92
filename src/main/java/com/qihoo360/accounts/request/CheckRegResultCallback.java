/*
 * Handles each response to the registration-result poll started by CheckResultRunnable for an
 * UpSmsRegister. A parseable response with data is copied into owner.checkResult, then polling
 * stops on "yes" or on a definite errno. An errno of 1020302 or an unparseable response goes
 * through scheduleRetry instead, which posts owner.checkRunnable on owner.mHandler again. A
 * transport error only logs, which ends the polling.
 */
package com.qihoo360.accounts.request;

import android.util.Log;

import com.qihoo360.accounts.models.UserInfo;
import com.qihoo360.accounts.account.response.CheckRegResultResponse;
import com.qihoo360.accounts.http.ParamsUriRequest;
import com.qihoo360.accounts.net.request.RequestTask;

final class CheckRegResultCallback extends RequestTask {

    final UpSmsRegister owner;

    public CheckRegResultCallback(UpSmsRegister owner, ParamsUriRequest request) {
        super(request);

        this.owner = owner;
    }

    /**
     * Keeps polling only within 35 s of owner.sendTime, which SmsSendResultReceiver sets: a
     * response 34 999 ms after sending posts another check 5 s later, while one at 35 000 ms
     * stops. The limit is checked when the response arrives, so the last check can run after the
     * 35 s mark.
     */
    private void scheduleRetry() {
        if (System.currentTimeMillis() - owner.sendTime < 35000L) {
            if (BaseRequest.DEBUG_ENABLED)
                Log.d("ACCOUNT.UpSmsRegister", "[CheckRegResultWrapper|tryCheckResult]will check after 5s!");

            // 继续验证
            owner.mHandler.postDelayed(owner.checkRunnable, 5000L);
        } else {
            if (BaseRequest.DEBUG_ENABLED)
                Log.d("ACCOUNT.UpSmsRegister", "[CheckRegResultWrapper|tryCheckResult]timeout, stop check!");
        }
    }

    /**
     * Nothing is posted here, so any transport failure ends the polling for good.
     */
    @Override
    public final void onError(int statusCode) {
        if (BaseRequest.DEBUG_ENABLED)
            Log.d("ACCOUNT.UpSmsRegister", "[CheckRegResultWrapper|exceptionCaught]exceptionCaught, stop check!");
    }

    /**
     * The only errno that leads to another check instead of stopping.
     */
    private static final int ERROR_UNKNOWN = 1020302;

    @Override
    protected final void onSuccess(String contents) {
        if (BaseRequest.DEBUG_ENABLED)
            Log.d("ACCOUNT.UpSmsRegister", "[CheckRegResultWrapper|dataArrival]data:" + contents);

        CheckRegResultResponse result = new CheckRegResultResponse();
        // Both a successful parse and non-null data are needed; either failing falls to the else
        // branch and retries.
        if (result.consume(contents) && result.data != null) {
            // Filled before isRegSuccess is looked at, so checkResult also holds the data of
            // responses that report an error.
            owner.checkResult = new UserInfo();
            if(result.data != null) {
                // userId and secMobile both take the mobile number from the response.
                owner.checkResult.userId = result.data.mobile;
                owner.checkResult.qid = result.data.qid;
                owner.checkResult.q = result.data.q;
                owner.checkResult.t = result.data.t;
                
                owner.checkResult.secMobile = result.data.mobile;
            }

            // Only the exact string "yes" counts as success; nothing is posted afterwards, so
            // polling stops.
            if ("yes".equals(result.data.isRegSuccess)) {
                // 验证成功
                if (BaseRequest.DEBUG_ENABLED)
                    Log.d("ACCOUNT.UpSmsRegister", "[CheckRegResultWrapper|dataArrival]success stop check!");
            } else {
                // 是否未知错误
                if (ERROR_UNKNOWN == result.data.errno) {
                    if (BaseRequest.DEBUG_ENABLED)
                        Log.d("ACCOUNT.UpSmsRegister",
                                "[CheckRegResultWrapper|dataArrival]unknow error, try another time");

                    // 继续验证
                    scheduleRetry();
                    // Returning here skips the stop-check logging below, since a retry is already
                    // scheduled.
                    return;
                }
                // Used only for logging; the error code is not passed on to the owner.
                int errCode = result.data.errno;
                if (BaseRequest.DEBUG_ENABLED)
                    Log.d("ACCOUNT.UpSmsRegister", "[CheckRegResultWrapper|dataArrival]Error:" + errCode
                            + " stop check!");
            }

        } else {
            // 进行再一次验证
            if (BaseRequest.DEBUG_ENABLED)
                Log.d("ACCOUNT.UpSmsRegister", "[CheckRegResultWrapper|dataArrival]"
                        + "result == null || result.data == null, try another time");

            // 继续验证
            scheduleRetry();
        }
    }

}
