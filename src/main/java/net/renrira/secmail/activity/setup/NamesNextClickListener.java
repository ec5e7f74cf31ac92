/*
 * Forwards any tap on its view to the names screen's onNext step, whichever view was tapped.
 */
package net.renrira.secmail.activity.setup;

import android.view.View;

final class NamesNextClickListener implements View.OnClickListener {
    final AccountSetupNames activity;

    NamesNextClickListener(AccountSetupNames activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onNext();
    }
}
