/*
 * Passes the Address stored as a tapped TextView's tag to the message view's listener. Nothing
 * happens when the listener or the tag is null.
 */
package net.renrira.secmail.view;

import android.view.View;
import android.widget.TextView;

import net.renrira.secmail.store.Address;

final class AttachmentClickListener implements View.OnClickListener {

	final SingleMessageView messageView;

	AttachmentClickListener(SingleMessageView smView) {
		messageView = smView;
	}

	@Override
	public void onClick(View view) {
		Address attachment = (Address) ((TextView) view).getTag();
		if (messageView.listener != null && attachment != null)
			messageView.listener.onAttachmentSelected(attachment);
	}
}
