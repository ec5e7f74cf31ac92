/*
 * Starts downloading the attachments of one message view when the user confirms, and does nothing
 * if it was built without a view.
 */
package net.renrira.secmail.activity;

import net.renrira.secmail.fragment.ConfirmListener;
import net.renrira.secmail.view.SingleMessageView;

final class SingleMessageCallback implements ConfirmListener {
    final MessageListBySubject activity;
    private final SingleMessageView view;

    SingleMessageCallback(MessageListBySubject messagelistbysubject, SingleMessageView singlemessageview) {
        activity = messagelistbysubject;
        view = singlemessageview;
    }

    @Override
    public final void onConfirmed() {
        if (view != null) {
            view.downloadAttachments();
        }
    }

}
