package net.renrira.secmail.activity.setup;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Link text in the setup help that goes on to the manual setup.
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
