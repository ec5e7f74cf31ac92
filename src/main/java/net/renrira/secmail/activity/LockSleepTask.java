/*
 * Background task that waits about 700 ms, then signals LockActivity's handler with message 0.
 */
package net.renrira.secmail.activity;

final class LockSleepTask implements Runnable {

    final LockActivity lockActivity;

    LockSleepTask(LockActivity activity) {
        lockActivity = activity;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(700);//700ms
        } catch (InterruptedException e) {
        }
        lockActivity.handler.sendEmptyMessage(0);
    }
}
