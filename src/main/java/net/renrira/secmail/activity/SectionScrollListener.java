/*
 * Scrolls the contact list to the first row of the section whose letter was picked in the index.
 */
package net.renrira.secmail.activity;

import net.renrira.secmail.view.OnStringResultListener;

/**
 * 联系人首字母索引的监听器：选中字母后滚动到对应分组
 * 
 */
final class SectionScrollListener implements OnStringResultListener {
    
    final ContactListActivity activity;
    
    SectionScrollListener(ContactListActivity contactlistactivity) {
        activity = contactlistactivity;
    }
    
    @Override
    public final void onResult(String s) {
        int i = activity.adapter.getPositionForSection(s.charAt(0)); // 获取对应的首字母的开始位置
        // -1 means the adapter has no such section, so the list stays where it is.
        if (-1 != i) {
            activity.listView.setSelection(i);
        }
    }
    
}
