/*
 * On OK, closes the duplicate-account dialog and then pops one entry off the fragment back stack.
 */
package net.renrira.secmail.activity.setup;

import android.content.DialogInterface;

final class DuplicateAccountOkListener implements DialogInterface.OnClickListener {
    final DuplicateAccountDialogFragment fragment;

    DuplicateAccountOkListener(DuplicateAccountDialogFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.fragment.dismiss();
        this.fragment.getFragmentManager().popBackStack();
    }
}
