package net.renrira.secmail.fragment;

import android.view.View;
import android.widget.Button;

/**
 * The mask over the list while the search text is empty shows the search scope; a tap moves to the
 * next scope (all, sender, subject, body).
 */
final class ConversationListFragment$SearchConditionButtonListener implements View.OnClickListener {
    final ConversationListFragment fragment;

    ConversationListFragment$SearchConditionButtonListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        ConversationListFragment$Search_Condition[] conditions = ConversationListFragment$Search_Condition.values();
        fragment.searchCondition = conditions[(fragment.searchCondition.ordinal() + 1) % conditions.length];
        ((Button) v).setText("搜索范围：" + fragment.searchCondition.label);
    }
}
