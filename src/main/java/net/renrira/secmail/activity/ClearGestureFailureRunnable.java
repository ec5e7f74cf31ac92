/*
 * Shows a long toast on the lock activity reporting that clearing the gesture password failed,
 * with the exception message in parentheses.
 */
package net.renrira.secmail.activity;

import net.renrira.secmail.view.ToastHelper;

final class ClearGestureFailureRunnable implements Runnable
{
    final ClearGesturePasswordRunnable task;
    
    /**
     * The exception caught by the clearing task; only its message is shown.
     */
    private final Exception exception;
    
    ClearGestureFailureRunnable(final ClearGesturePasswordRunnable  task, final Exception exception)
    {
        this.task = task;
        this.exception = exception;
    }
    
    public final void run()
    {
        ToastHelper.getInstance(this.task.activity).showLong("清除手势密码出错（" + this.exception.getMessage() + "）");
    }
}
