/*
 * Toggles a contact's checkbox when its row is tapped and keeps the activity's selected contacts
 * in step with the new state, then asks the activity to update its selection display.
 */
package net.renrira.secmail.activity;

import android.view.View;
import android.widget.AdapterView;

import net.renrira.secmail.helper.ContactsManager;

/**
 * 联系人单项点击事件监听器
 */
final class ContactItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    final ContactListActivity activity;

    ContactItemClickListener(ContactListActivity contactlistactivity) {
        activity = contactlistactivity;
    }

    @Override
    /**
     * 点击联系人列表条目的事件回调：切换勾选状态并更新已选联系人
     * 
     * @param i 条目的位置
     */
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        ContactViewHolder contactviewholder = (ContactViewHolder) view.getTag();
        // The state before the tap decides the direction: a row that was unchecked is added to the
        // selection, a row that was checked is removed.
        boolean flag = contactviewholder.checkBox.isChecked();
        contactviewholder.checkBox.setChecked(!flag);
        ContactsManager.Contact contact = (ContactsManager.Contact) activity.adapter.getItem(i);
        if (!flag) {
            activity.selectedContacts.add(contact);
        } else {
            activity.selectedContacts.remove(contact);
        }
        activity.updateSelection();
    }

}
