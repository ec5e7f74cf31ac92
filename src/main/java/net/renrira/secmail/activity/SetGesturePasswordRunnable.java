/*
 * Changes the password from the lock activity's current password to its new one through
 * LocalSecurity, posts a success or failure toast to the UI thread, and finishes the activity
 * either way.
 */
package net.renrira.secmail.activity;

import net.renrira.secmail.crypto.LocalSecurity;

final class SetGesturePasswordRunnable implements Runnable
{
    final LockActivity activity;
    
    SetGesturePasswordRunnable(final LockActivity activity)
    {
        this.activity = activity;
    }
    
    public final void run()
    {
        try
        {
            // Both passwords are read from the activity when run executes, not when the runnable
            // is built, so they must be set beforehand.
            LocalSecurity.changePassword(this.activity.currentPassword, this.activity.newPassword);
            
            this.activity.runOnUiThread(new SetGestureSuccessRunnable(this));
        }
        catch(Exception e)
        {
            e.printStackTrace();
            
            this.activity.runOnUiThread(new SetGestureFailureRunnable(this, e));
        }
        finally
        {
            this.activity.finish();
        }
    }
}
