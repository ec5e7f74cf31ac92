/*
 * Touch listener for the hint views of the compose screen. On a finger-down it moves focus to the
 * matching recipient field. It never consumes the event.
 */
package net.renrira.secmail.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import net.renrira.secmail.R;

final class HintTouchListener implements View.OnTouchListener {
    final MessageCompose compose;

    private HintTouchListener(MessageCompose compose) {
        this.compose = compose;
    }

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    HintTouchListener(MessageCompose compose, byte unused) {
        this(compose);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN moves focus, so a single gesture requests focus once, not on each move
        // or release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
            case R.id.compose_to_hint:
                compose.toView.requestFocus();
                break;
            case R.id.cc_bcc_hint:
                compose.ccView.requestFocus();
                break;
            case R.id.compose_bcc_hint:
                compose.bccView.requestFocus();
                break;
            default:
                break;
            }
        }
        // Returning false leaves the event to the view's own handling, such as clicks.
        return false;
    }

}
