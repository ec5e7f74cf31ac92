/*
 * Reloads the list screen's messages when the handler runs it after a delete event.
 */
package net.renrira.secmail.activity;

final class RefreshAfterDeleteRunnable implements Runnable {
    final MessageListBySubjectListener listener;
    
    RefreshAfterDeleteRunnable(MessageListBySubjectListener messagelistbysubjectlistener) {
        listener = messagelistbysubjectlistener;
    }
    
    @Override
    public final void run() {
        
        listener.subject.refreshMessages();
    }
    
}
