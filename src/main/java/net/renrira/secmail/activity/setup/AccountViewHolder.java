/*
 * Caches the two text views of one account row so AccountListAdapter can rebind recycled rows.
 */
package net.renrira.secmail.activity.setup;

import android.widget.TextView;

final class AccountViewHolder {
    final AccountListAdapter adapter;
    TextView deviceInfoView;
    TextView phoneView;

    AccountViewHolder(AccountListAdapter accountListAdapter) {
        this.adapter = accountListAdapter;
    }
}
