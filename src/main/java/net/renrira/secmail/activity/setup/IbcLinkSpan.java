/*
 * Link span on the IBC apply screen that opens the forgotten-password page for the account's
 * e-mail address. It is drawn in the link color without an underline.
 */
package net.renrira.secmail.activity.setup;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import net.renrira.secmail.crypto.IbcUtil;

final class IbcLinkSpan extends ClickableSpan {
    final AccountSetupApplyIbcActivity activity;

    private IbcLinkSpan(AccountSetupApplyIbcActivity setupApplyIbcActivity) {
        this.activity = setupApplyIbcActivity;
    }

    IbcLinkSpan(AccountSetupApplyIbcActivity setupApplyIbcActivity, byte b) {
        this(setupApplyIbcActivity);
    }

    @Override
    public final void onClick(View widget) {
        IbcUtil ibcUtil = IbcUtil.getInstance();
        // getInstance() may return null, and in that case the click does nothing.
        if (ibcUtil != null) {
            ibcUtil.openForgetPasswordPage(this.activity, this.activity.account.getEmail());
        }
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        // linkColor comes from the text view's link color, so this span matches the other links.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
