/*
 * Negative-button handler for RegisterIbcDialogFragment; it only dismisses the dialog and notifies
 * no one.
 */
package net.renrira.secmail.fragment;

import android.content.DialogInterface;

final class RegisterIbcNegativeListener implements DialogInterface.OnClickListener {
    final RegisterIbcDialogFragment fragment;

    RegisterIbcNegativeListener(RegisterIbcDialogFragment rid) {
        fragment = rid;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.dismiss();
    }
}
