/*
 * Runs compose-screen messages on the handler's looper while holding the activity only weakly.
 * Once the activity is collected, every message is dropped. Codes 3 and 4 show long toasts from
 * string resources. Code 6 runs the compose screen's deferred action, and codes 1 and 5 are
 * consumed silently.
 */
package net.renrira.secmail.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import net.renrira.secmail.R;
import net.renrira.secmail.view.ToastHelper;

final class ComposeHandler extends Handler {
    /**
     * A weak reference keeps queued messages from holding the activity in memory after it is gone.
     */
    private final WeakReference compose;

    public ComposeHandler(MessageCompose compose) {
        this.compose = new WeakReference<MessageCompose>(compose);
    }

    @Override
    public final void handleMessage(Message message) {

        MessageCompose _compose = (MessageCompose) this.compose.get();
        if (_compose != null) {
            switch (message.what) {
            case 1:
            // Codes 1 and 5 are accepted here but cause no action.
            case 5:
                break;
            case 3:
                ToastHelper.getInstance(_compose).showLongResource(
                        R.string.message_compose_attachments_skipped_toast);
                break;
            case 4:
                ToastHelper.getInstance(_compose).showLongResource(
                        R.string.message_saved_toast);
                break;
            case 6:
                _compose.performDeferredAction();
                break;
            default:
                // Other codes, such as 2, fall to Handler's default, which does nothing.
                super.handleMessage(message);
                break;
            }
        }
    }
}
