/*
 * Reloads the list screen's messages when the handler runs it after a move finishes.
 */
package net.renrira.secmail.activity;

final class RefreshAfterMoveRunnable implements Runnable {

    final MessageListBySubjectListener listener;

    RefreshAfterMoveRunnable(MessageListBySubjectListener messagelistbysubjectlistener) {
        listener = messagelistbysubjectlistener;
    }

    @Override
    public final void run() {
        listener.subject.refreshMessages();
    }

}
