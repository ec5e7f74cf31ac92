/*
 * Replaces any toast still showing with a short toast for the new message and stores the new toast
 * on the handler.
 */
package net.renrira.secmail.activity;

import net.renrira.secmail.view.ToastHelper;

/**
 * 在UI线程中取消旧的提示并显示新的提示
 */
final class ToastRunnable implements Runnable {
    private final String message;
    private final MessageListBySubject subject;
    final ToastHandler handler;

    ToastRunnable(ToastHandler toasthandler, MessageListBySubject messagelistbysubject, String s) {
        handler = toasthandler;
        subject = messagelistbysubject;
        message = s;
    }

    @Override
    public final void run() {
        // Cancelling first stops toasts from queueing one after another when events arrive
        // quickly.
        if (handler.toast != null)
            handler.toast.cancel();
        handler.toast = ToastHelper.getInstance(subject).showShort(message);
    }

}
