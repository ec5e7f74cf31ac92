/*
 * Receives the nickname dialog's submit and dismiss events for the compose screen. A non-empty
 * trimmed nickname is saved as the account name and the account marked as prompted. A dismissal
 * only marks it. The account is saved through a Runnable handed to InputMethodUtil.execute, and
 * afterwards the compose screen is told the dialog closed.
 */
package net.renrira.secmail.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.renrira.secmail.fragment.NicknameDialogCallback;
import net.renrira.secmail.fragment.NicknameFragmentDialog;
import net.renrira.secmail.helper.InputMethodUtil;
import net.renrira.secmail.helper.StringUtils;

final class NicknameDialogHandler implements NicknameDialogCallback {
    final MessageCompose compose;

    NicknameDialogHandler(MessageCompose compose) {
        this.compose = compose;
    }

    @Override
    public final void onNicknameSubmit(EditText nicknameET, TextView tip,
            NicknameFragmentDialog dialogFragment) {
        String nickname = nicknameET.getText().toString().trim();
        // A blank or whitespace-only entry shows the tip and leaves the dialog open, so nothing is
        // saved.
        if (StringUtils.isEmpty(nickname)) {
            tip.setVisibility(View.VISIBLE);
        } else {
            tip.setVisibility(View.GONE);
            dialogFragment.dismiss();
            // The trimmed value is saved, so "  Li " is stored as "Li".
            InputMethodUtil.execute(new NicknameUpdateTask(this, nickname));
            compose.onNicknameDialogClosed();
        }
    }

    @Override
    public final void onNicknameDismiss(NicknameFragmentDialog dialogFragment) {
        dialogFragment.dismiss();
        // Dismissing still marks the account as prompted, so the prompt counts as answered without
        // a name.
        InputMethodUtil.execute(new NicknameSaveTask(this));
        compose.onNicknameDialogClosed();
    }
}
