/*
 * Sizes the account field's dropdown once the given layout has been measured. The dropdown width
 * matches the layout, and the height comes from a fixed dimension resource.
 */
package net.renrira.secmail.activity.setup;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import net.renrira.secmail.R;

final class DropdownSizeListener
implements ViewTreeObserver.OnPreDrawListener {
    final MailSecurityActivity activity;
    private final RelativeLayout layout;

    DropdownSizeListener(MailSecurityActivity mailSecurityActivity, RelativeLayout relativeLayout) {
        this.activity = mailSecurityActivity;
        this.layout = relativeLayout;
    }

    @Override
    public final boolean onPreDraw() {
        // Before layout the measured width is 0, so the listener stays registered and checks again
        // on the next pre-draw. After one successful sizing it removes itself.
        if (this.layout.getMeasuredWidth() != 0) {
            this.activity.accountInput.setDropDownWidth(this.layout.getMeasuredWidth());
            this.activity.accountInput.setDropDownHeight((int)this.activity.getResources().getDimension(R.dimen.qihoo_accounts_autocompletetext_dropdown_height));
            this.layout.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        // Always true, so drawing is never cancelled.
        return true;
    }
}
