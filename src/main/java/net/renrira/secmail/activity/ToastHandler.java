/*
 * Posts toast requests for the list screen onto this handler's thread while holding only a weak
 * reference to the screen.
 */
package net.renrira.secmail.activity;

import android.os.Handler;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * 统一显示提示消息：有新消息显示时，先取消正在显示的旧消息
 */
final class ToastHandler extends Handler {
    /**
     * Weak, so the handler does not keep a finished screen alive; once the screen is collected,
     * requests are dropped.
     */
    final WeakReference subject;
    /**
     * The toast shown last, which ToastRunnable cancels before showing the next.
     */
    Toast toast;

    public ToastHandler(MessageListBySubject messagelistbysubject) {
        subject = new WeakReference(messagelistbysubject);
    }

    /**
     * 将显示请求投递到UI线程
     */
    void showToast(String s) {
        MessageListBySubject messagelistbysubject = (MessageListBySubject) subject.get();
        if (messagelistbysubject != null)
            post(new ToastRunnable(this, messagelistbysubject, s));
    }
}
