/*
 * Counts down two minutes after a code is sent, showing the remaining seconds on the send button
 * and restoring the button when done.
 */
package net.renrira.secmail.fragment;

import android.os.CountDownTimer;

import net.renrira.secmail.R;

final class ResendCodeTimer extends CountDownTimer {
    final IbcResetPasswordDialogFragment fragment;

    public ResendCodeTimer(IbcResetPasswordDialogFragment f) {
        // 120000 ms in total, ticking every 1000 ms.
        super(120000, 1000);
        fragment = f;
    }

    @Override
    public final void onFinish() {
        fragment.sendCodeButton.setEnabled(true);
        fragment.sendCodeButton.setBackgroundResource(R.drawable.send_code_normal);
        fragment.sendCodeButton.setText(R.string.send_code);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59999 ms left shows 59.
        fragment.sendCodeButton.setText(String.valueOf(millisUntilFinished / 1000) + "秒后重发");
    }
}
