/*
 * Backs the folder list of the alarm-folder setup screen. Each row shows one of the activity's
 * folder names with a check box that reflects whether the account has it as an alarm folder.
 * Changes made through the box or its label reach setFolderSubscribed, which adds or removes the
 * folder on the account.
 */
package net.renrira.secmail.activity.setup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import net.renrira.secmail.R;

final class FolderListAdapter extends BaseAdapter {
    final SetupFoldersAlarmActivity activity;

    private FolderListAdapter(SetupFoldersAlarmActivity setupFoldersAlarmActivity) {
        this.activity = setupFoldersAlarmActivity;
    }

    /**
     * The byte parameter is not read; it only selects this constructor.
     */
    FolderListAdapter(SetupFoldersAlarmActivity setupFoldersAlarmActivity, byte b) {
        this(setupFoldersAlarmActivity);
    }

    void setFolderSubscribed(String folderName, boolean checked) {
        if (checked) {
            this.activity.account.addAlarmFolder(folderName);
        } else {
            this.activity.account.removeAlarmFolder(folderName);
        }
    }

    @Override
    public final int getCount() {
        return this.activity.folderNames.size();
    }

    @Override
    public final Object getItem(int arg0) {
        return null;
    }

    @Override
    public final long getItemId(int arg0) {
        return 0;
    }

    @Override
    public final View getView(int arg0, View arg1, ViewGroup arg2) {
        View view = LayoutInflater.from(this.activity).inflate(R.layout.item_list_checkbox, null);
        TextView textView = (TextView) view.findViewById(R.id.textView);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        String folderName = (String) this.activity.folderNames.get(arg0);
        // Position 0 is shown with the inbox label, and its box and label are disabled, so the
        // user cannot toggle it. Its checked state still comes from the account.
        if (arg0 == 0) {
            textView.setText(R.string.special_mailbox_name_inbox);
            checkBox.setEnabled(false);
            textView.setEnabled(false);
        } else {
            textView.setText(folderName);
            checkBox.setEnabled(true);
            textView.setEnabled(true);
        }
        // The checked state is set before the listener is attached, so filling the row does not
        // add or remove an alarm folder.
        checkBox.setChecked(this.activity.account.getAlarmFolders().contains(folderName));
        checkBox.setOnCheckedChangeListener(new FolderCheckListener(this, folderName));
        textView.setOnClickListener(new FolderLabelClickListener(this, checkBox));
        return view;
    }
}
