/*
 * Reacts to messaging events for the list screen. After a delete or a move on the screen's own
 * account, it shows a toast and posts a list refresh through the screen's toast handler. The
 * screen's pendingDelete, batchDeleting and moveRequested flags decide which toasts appear. Both
 * delete flags are cleared on each delete event for that account.
 */
package net.renrira.secmail.activity;

import net.renrira.secmail.R;
import net.renrira.secmail.Account;
import net.renrira.secmail.controller.MessagingListener;
import net.renrira.secmail.store.MailMessage;

/**
 * Mail删除和移动的回调实现，用于刷新Mail列表和显示对应消息提醒
 */
final class MessageListBySubjectListener extends MessagingListener {
    final MessageListBySubject subject;

    MessageListBySubjectListener(MessageListBySubject messagelistbysubject) {
        subject = messagelistbysubject;
    }

    private static MessageListBySubject getSubject(MessageListBySubjectListener listener) {
        return listener.subject;
    }

    @Override
    /** 文件夹状态改变回调，只交给父类处理 */
    public final void folderStatusChanged(Account account, String s, int i) {
        super.folderStatusChanged(account, s, i);
    }

    @Override
    /**
     * 删除Mail后提示并刷新Mail列表，单个删除和批量删除分别提示
     */
    public final void messageDeleted(Account account, String s, MailMessage message2) {
        // Events for other accounts are ignored; accounts are compared by reference.
        if (subject.account == account) {
            if (subject.pendingDelete) {
                subject.toastHandler.showToast(subject.getResources().getString(R.string.delete_message_success));
            }

            // If both flags are set, both toasts are requested, and the second cancels and
            // replaces the first when it is shown.
            if (subject.batchDeleting) {
                subject.toastHandler.showToast(subject.getResources().getString(R.string.delete_messages_in_bulk_success));
            }

            subject.batchDeleting = false;
            subject.pendingDelete = false;
            // The refresh goes through the handler's queue after the toast requests posted above.
            subject.toastHandler.post(new RefreshAfterDeleteRunnable(this));
        }
    }

    @Override
    /** Mail移动失败时给予失败的提示 */
    public final void moveMessageFailed(Account account, String s, String s1, String s2) {
        // The failure text from the last argument is shown whatever the account.
        subject.toastHandler.showToast(s2);
    }

    @Override
    /**
     * Mail移动完成后提示并刷新Mail列表
     */
    public final void moveMessageFinished(Account account, String s, String s1) {
        if (subject.account == account) {
            // The toast and onMoveFinished run only when the screen asked for the move, but the
            // list is refreshed for every move on this account; the destination folder is appended
            // to the message_moved_to text.
            if (subject.moveRequested) {
                subject.toastHandler.showToast(new StringBuilder(String.valueOf(subject.getResources().getString(R.string.message_moved_to)))
                        .append(s1).toString());
                subject.onMoveFinished();
            }
            subject.toastHandler.post(new RefreshAfterMoveRunnable(this));
        }
    }

}
