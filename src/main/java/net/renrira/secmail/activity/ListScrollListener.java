/*
 * Hides the list screen's attachment overview once the expanded item's attachment tag has scrolled
 * above the top of the list.
 */
package net.renrira.secmail.activity;

import android.view.View;
import android.widget.AbsListView;

/**
 * 列表滚动监听器：当前展开项的顶部移到列表顶部之上时，隐藏按钮
 */
final class ListScrollListener implements android.widget.AbsListView.OnScrollListener {

    final MessageListBySubject list;

    ListScrollListener(MessageListBySubject messagelistbysubject) {
        list = messagelistbysubject;
    }

    private void hideSearchBarIfAtTop() {
        // With no expanded item there is nothing to measure.
        if (list.getExpandedItem() == null)
            return;
        int ai[] = new int[2];
        // getLocationOnScreen fills x then y, so ai[1] is the tag's vertical screen position; e.g.
        // a tag at y 120 with the list top at 200 hides the overview.
        list.getExpandedItem().attachmentTag.getLocationOnScreen(ai);
        if (ai[1] < list.getListTop())
            list.attachmentOverview.setVisibility(View.GONE);
    }

    @Override
    /** 不用 */
    public final void onScroll(AbsListView abslistview, int i, int j, int k) {
        ;
    }

    @Override
    /**
     * 在空闲状态、触摸滚动状态或惯性滚动状态下检查是否需要隐藏按钮
     */
    public final void onScrollStateChanged(AbsListView abslistview, int i) {
        // 0, 1 and 2 are AbsListView's idle, touch-scroll and fling states, so every scroll state
        // change runs the check.
        switch(i) {
            case 0: // '\0'
            case 1:
            case 2:
                hideSearchBarIfAtTop();
                break;
        }
    }

}
