package net.renrira.secmail.activity.setup;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Link text that opens the setup help.
 */
final class HelpLinkSpan extends ClickableSpan {
    final AccountSetupHelpActivity activity;

    HelpLinkSpan(AccountSetupHelpActivity accountSetupHelpActivity) {
        this.activity = accountSetupHelpActivity;
    }

    @Override
    public final void onClick(View widget) {
        this.activity.showHelp();
    }
}
