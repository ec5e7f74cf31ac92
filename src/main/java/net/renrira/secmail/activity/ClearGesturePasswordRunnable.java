/*
 * Clears the gesture password through LocalSecurity and posts a success or failure toast runnable
 * to the activity's UI thread through runOnUiThread.
 */
package net.renrira.secmail.activity;

import net.renrira.secmail.crypto.LocalSecurity;

final class ClearGesturePasswordRunnable implements Runnable
{
    final LockActivity activity;
    
    private final String password;
    
    ClearGesturePasswordRunnable(final LockActivity activity, final String password)
    {
        this.activity = activity;
        this.password = password;
    }
    
    public final void run()
    {
        try
        {
            // The null second argument is what sets this apart from SetGesturePasswordRunnable,
            // which passes the activity's new password.
            LocalSecurity.changePassword(this.password, null);
            
            this.activity.runOnUiThread(new ClearGestureSuccessRunnable(this));
        }
        catch(Exception e)
        {
            e.printStackTrace();
            
            this.activity.runOnUiThread(new ClearGestureFailureRunnable(this, e));
        }
    }
}
