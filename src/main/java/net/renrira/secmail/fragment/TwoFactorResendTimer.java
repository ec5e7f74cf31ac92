/*
 * Counts down 120 seconds in one-second ticks after a code is sent, showing the seconds left on
 * the send button; when it finishes, it re-enables the phone field and the button and restores the
 * button's look and label.
 */
package net.renrira.secmail.fragment;

import android.os.CountDownTimer;

import net.renrira.secmail.R;

final class TwoFactorResendTimer extends CountDownTimer {

  final StartTwoFactorDialogFrament fragment;

  public TwoFactorResendTimer(StartTwoFactorDialogFrament startTwoFactorDialogFrament) {
    super(120000L, 1000L);
    fragment = startTwoFactorDialogFrament;
  }

  public final void onFinish() {
    fragment.phoneEdit.setEnabled(true);
    fragment.sendCodeButton.setEnabled(true);
    fragment.sendCodeButton.setBackgroundResource(R.drawable.send_code_normal);
    fragment.sendCodeButton.setText(R.string.send_code);
  }

  public final void onTick(long millisUntilFinished) {
    fragment.sendCodeButton.setText((new StringBuilder(String.valueOf(millisUntilFinished / 1000L))).append("秒后重发")
        .toString());
  }
}
