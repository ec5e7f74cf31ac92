/*
 * Runnable posted to the UI thread after the gesture password is set; it shows a short
 * confirmation toast on the lock activity.
 */
package net.renrira.secmail.activity;

import net.renrira.secmail.view.ToastHelper;

final class SetGestureSuccessRunnable implements Runnable
{
    final SetGesturePasswordRunnable task;
    
    SetGestureSuccessRunnable(final SetGesturePasswordRunnable task)
    {
        this.task = task;
    }
    
    public final void run()
    {
        ToastHelper.getInstance(this.task.activity).showShort("设置手势密码成功");
    }
}
