/*
 * Drives the resend countdown on a background thread by sending messages to
 * MailSecurityOpenActivity's static countdown handler, which changes the button on the handler's
 * own thread.
 */
package net.renrira.secmail.activity.setup;

import android.os.Message;

final class CaptchaCountdownThread
extends Thread {
    final OpenSmsCallback parent;

    CaptchaCountdownThread(OpenSmsCallback openSmsCallback) {
        this.parent = openSmsCallback;
    }

    // Posts the remaining seconds once per second, counting down from 60
    @Override
    public final void run() {
        super.run();
        int remaining = 60;
        do {
            if (remaining <= 0) return;
            try {
                // The count is decremented before sending, so the first message carries 59 and the
                // last carries 0 about a minute later. That 0 message is what re-enables the
                // button.
                --remaining;
                Message message = Message.obtain();
                message.what = 0;
                message.arg1 = remaining;
                MailSecurityOpenActivity.countdownHandler.sendMessage(message);
                Thread.sleep(0x3E8L);
                continue;
            }
            catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
            return;
        } while (true);
    }
}
