package net.renrira.secmail.view;

import android.view.View;
import android.widget.TextView;

import net.renrira.secmail.store.Address;

/**
 * Forwards a tapped TextView's tag, cast to Address, to the message view's attachment listener.
 * The call is skipped when no listener is set or the tag is null.
 */
final class AttachmentTagClickListener implements View.OnClickListener {

	final SingleMessageView messageView;

	AttachmentTagClickListener(SingleMessageView smView) {
		messageView = smView;
	}

	@Override
	public void onClick(View view) {
		Address attachTag = ((Address) ((TextView) view).getTag());
		if (messageView.listener != null && attachTag != null)
			messageView.listener.onAttachmentSelected(attachTag);
	}
}
