package net.renrira.secmail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List of the thread view (message_list_view): one expandable SingleMessageView row per message.
 */
public class MessageDetailListView extends ListView {

	public MessageDetailListView(Context context) {
		super(context);
	}

	public MessageDetailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MessageDetailListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
