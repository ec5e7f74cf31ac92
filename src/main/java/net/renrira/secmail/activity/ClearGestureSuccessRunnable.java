/*
 * Runnable posted to the UI thread after the gesture password is cleared; it shows a short
 * confirmation toast on the lock activity.
 */
package net.renrira.secmail.activity;

import net.renrira.secmail.view.ToastHelper;

final class ClearGestureSuccessRunnable implements Runnable
{
    final ClearGesturePasswordRunnable task;
    
    ClearGestureSuccessRunnable(final ClearGesturePasswordRunnable task)
    {
        this.task = task;
    }
    
    public final void run()
    {
        ToastHelper.getInstance(this.task.activity).showShort("清除手势密码成功");
    }
}
