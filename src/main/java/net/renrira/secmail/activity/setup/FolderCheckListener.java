/*
 * Passes check-box changes for one folder row to the adapter. The adapter then adds that folder
 * to, or removes it from, the account's alarm folders.
 */
package net.renrira.secmail.activity.setup;

import android.widget.CompoundButton;

final class FolderCheckListener implements CompoundButton.OnCheckedChangeListener {
    final FolderListAdapter adapter;
    private final String folderName;

    FolderCheckListener(FolderListAdapter folderListAdapter, String folderName2) {
        this.adapter = folderListAdapter;
        // The folder name is fixed per row when the adapter builds the row's view.
        this.folderName = folderName2;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.adapter.setFolderSubscribed(this.folderName, isChecked);
    }
}
