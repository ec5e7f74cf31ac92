/*
 * Handler that, on any message, tells a still-living LockActivity's lock controller its delay has
 * ended. The activity is held weakly.
 */
package net.renrira.secmail.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class LockHandler extends Handler {

    private WeakReference activityRef;

    public LockHandler(LockActivity activity) {
        activityRef = new WeakReference<LockActivity>(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        LockActivity activity = (LockActivity) activityRef.get();
        if (activity != null) {
            // The message code is ignored; every message means the delay has finished.
            activity.lockController.onDelayFinished();
        }
    }

}
