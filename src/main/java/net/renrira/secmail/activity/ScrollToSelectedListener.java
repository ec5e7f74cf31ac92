/*
 * On a click, hides the attachment overview and moves the list to the row after the expanded item,
 * with its top offset by the list's full height.
 */
package net.renrira.secmail.activity;

import android.view.View;

/**
 * 点击后隐藏按钮，并将列表滚动到展开项的下一条
 */
final class ScrollToSelectedListener implements View.OnClickListener {

    final MessageListBySubject activity;

    ScrollToSelectedListener(MessageListBySubject messagelistbysubject) {
        activity = messagelistbysubject;
    }

    @Override
    public final void onClick(View view) {
        activity.attachmentOverview.setVisibility(View.GONE);
        if (activity.getExpandedItem() != null) {
            int ai[] = new int[2];
            activity.getExpandedItem().attachmentTag.getLocationOnScreen(ai);
            // scrollOffset is updated only when the tag is below the list top, otherwise the
            // earlier value is kept; e.g. a tag at y 500 with the list top at 200 gives 300.
            if (ai[1] > activity.getListTop())
                activity.scrollOffset = ai[1] - activity.getListTop(); // 展开项顶部与列表顶部的距离
        }
        // An attachmentPosition of -1 skips the scroll, as does an offset that is not positive.
        if (activity.scrollOffset > 0 && activity.attachmentPosition != -1)
            activity.messageListView.setSelectionFromTop(1 + activity.attachmentPosition, activity.messageListView.getHeight());
    }

}
