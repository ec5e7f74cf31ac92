/*
 * Lets a tap on a folder's label toggle that row's check box, so the label acts as part of the
 * box.
 */
package net.renrira.secmail.activity.setup;

import android.view.View;
import android.widget.CheckBox;

final class FolderLabelClickListener implements View.OnClickListener {
    final FolderListAdapter adapter;
    private final CheckBox checkBox;

    FolderLabelClickListener(FolderListAdapter folderListAdapter, CheckBox checkBox2) {
        this.adapter = folderListAdapter;
        this.checkBox = checkBox2;
    }

    @Override
    public final void onClick(View v) {
        boolean checked = this.checkBox.isChecked();
        // setChecked fires the box's change listener, which then updates the account's alarm
        // folders.
        this.checkBox.setChecked(!checked);
    }
}
