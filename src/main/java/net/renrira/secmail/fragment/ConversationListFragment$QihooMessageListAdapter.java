package net.renrira.secmail.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.text.DateFormat;

import net.renrira.secmail.Account;
import net.renrira.secmail.R;
import net.renrira.secmail.helper.ContactsHelper;
import net.renrira.secmail.store.Address;
import net.renrira.secmail.store.Flag;

/**
 * The rows of the list: sender (the recipients for the user's own mail) with the thread size, date,
 * subject and preview, unread mark, star, attachment clip, encryption tag, and the selection box while
 * conversations are selected.
 */
final class ConversationListFragment$QihooMessageListAdapter extends CursorAdapter {
    final ConversationListFragment fragment;

    ConversationListFragment$QihooMessageListAdapter(ConversationListFragment fragment) {
        super(fragment.getActivity(), null, 0);
        this.fragment = fragment;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        return fragment.inflater.inflate(R.layout.newui_conversation_list_item, parent, false);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        boolean read = cursor.getInt(ConversationListFragment.COLUMN_READ) == 1;
        boolean flagged = cursor.getInt(ConversationListFragment.COLUMN_FLAGGED) == 1;
        String flags = cursor.getString(ConversationListFragment.COLUMN_FLAGS);

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_mail_list);
        checkBox.setVisibility(fragment.actionMode != null ? View.VISIBLE : View.GONE);
        checkBox.setChecked(fragment.selectedIds.contains(cursor.getLong(fragment.idColumn)));
        view.findViewById(R.id.bg_unread_left).setVisibility(read ? View.INVISIBLE : View.VISIBLE);
        view.findViewById(R.id.bg_unread).setVisibility(read ? View.GONE : View.VISIBLE);

        Account account = fragment.preferences.getAccount(cursor.getString(ConversationListFragment.COLUMN_ACCOUNT_UUID));
        Address[] senders = Address.unpack(cursor.getString(ConversationListFragment.COLUMN_SENDER_LIST));
        TextView fromView = (TextView) view.findViewById(R.id.from);
        if (account != null && ContactsHelper.containsMe(account, senders)) {
            Address[] recipients = Address.unpack(cursor.getString(ConversationListFragment.COLUMN_TO_LIST));
            fromView.setText("发给 " + fragment.contactHelper.toFriendly(recipients));
        } else {
            fromView.setText(fragment.contactHelper.toFriendly(senders));
        }
        fromView.setTypeface(null, read ? Typeface.NORMAL : Typeface.BOLD);

        TextView threadCountView = (TextView) view.findViewById(R.id.thread_count);
        int threadCount = fragment.threaded ? cursor.getInt(ConversationListFragment.COLUMN_THREAD_COUNT) : 0;
        if (threadCount > 1) {
            threadCountView.setText("(" + threadCount + ")");
            threadCountView.setVisibility(View.VISIBLE);
        } else {
            threadCountView.setVisibility(View.GONE);
        }

        view.findViewById(R.id.paperclip).setVisibility(
                cursor.getInt(ConversationListFragment.COLUMN_ATTACHMENT_COUNT) > 0 ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.date)).setText(DateUtils.formatSameDayTime(
                cursor.getLong(ConversationListFragment.COLUMN_DATE), System.currentTimeMillis(),
                DateFormat.SHORT, DateFormat.SHORT));

        String subject = cursor.getString(ConversationListFragment.COLUMN_SUBJECT);
        if (subject == null || subject.trim().length() == 0) {
            subject = "(无主题)";
        }
        SpannableStringBuilder text = new SpannableStringBuilder(subject);
        text.setSpan(new ForegroundColorSpan(Color.BLACK), 0, subject.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String preview = cursor.getString(ConversationListFragment.COLUMN_PREVIEW);
        if (preview != null && preview.length() > 0) {
            text.append("  ").append(preview);
        }
        ((TextView) view.findViewById(R.id.preview)).setText(text);

        boolean encrypted = flags != null && (flags.contains(Flag.X_IBC_OLYM.name())
                || flags.contains(Flag.X_SMIME_ENCRYPTED.name()));
        view.findViewById(R.id.txv_encrypt).setVisibility(encrypted ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.star).setVisibility(flagged ? View.VISIBLE : View.GONE);
    }
}
