/*
 * Shows a long toast on the lock activity reporting that setting the gesture password failed, with
 * the exception message in parentheses.
 */
package net.renrira.secmail.activity;

import net.renrira.secmail.view.ToastHelper;

final class SetGestureFailureRunnable implements Runnable
{
    final SetGesturePasswordRunnable task;
    
    /**
     * The exception caught by the setting task; only its message is shown.
     */
    private final Exception exception;
    
    SetGestureFailureRunnable(final SetGesturePasswordRunnable  task, final Exception exception)
    {
        this.task = task;
        this.exception = exception;
    }
    
    public final void run()
    {
        ToastHelper.getInstance(this.task.activity).showLong("设置手势密码出错（" + this.exception.getMessage() + "）");
    }
}
