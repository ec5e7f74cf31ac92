/*
 * Click handler that flips the given check box, so tapping the view it is attached to toggles the
 * box like tapping the box itself.
 */
package net.renrira.secmail.activity;

import android.view.View;
import android.widget.CheckBox;

final class FileCheckBoxToggleListener implements View.OnClickListener
{
    final FileBroswerActivity activity;
    
    private final CheckBox checkBox;
    
    FileCheckBoxToggleListener(final FileBroswerActivity activity, final CheckBox checkBox)
    {
        this.activity = activity;
        this.checkBox = checkBox;
    }
    
    public final void onClick(final View v)
    {
        final boolean currentChecked = this.checkBox.isChecked();
        // setChecked also fires the box's change listener, if one is set, when the state changes.
        this.checkBox.setChecked(!currentChecked);
    }
}
