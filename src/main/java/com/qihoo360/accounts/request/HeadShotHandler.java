/*
 * Handler for head-shot upload results, running on the Looper that HeadShotUploader gives it; what
 * 0 carries a successful ApiResponse and what 1 a failure.
 */
package com.qihoo360.accounts.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo360.accounts.config.AccountConstants;
import com.qihoo360.accounts.account.response.ApiResponse;

final class HeadShotHandler extends Handler {
    final HeadShotUploader mOwner;

    HeadShotHandler(HeadShotUploader owner, Looper looper) {
        super(looper);
        mOwner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Results are read but not forwarded to the upload listener.
        switch (msg.what) {
        case 0:
            final ApiResponse resp = (ApiResponse) msg.obj;
            // Reads qid and token from the response's extra map under Q and T, the same keys
            // HeadShotUploader uses for its request parameters.
            String qid = resp.getExtra().get(AccountConstants.KEY_QID);
            String token = resp.getExtra().get(AccountConstants.KEY_TOKEN);
            resp.getStringValue();
            break;

        case 1:
            break;
        }
        super.handleMessage(msg);
    }
}
