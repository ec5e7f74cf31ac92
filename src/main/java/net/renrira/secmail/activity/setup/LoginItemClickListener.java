/*
 * When a list item is clicked, moves focus to the password field and puts the cursor at the length
 * of its trimmed text; for example, "abc  " puts it at 3, not 5.
 */
package net.renrira.secmail.activity.setup;

import android.view.View;
import android.widget.AdapterView;

final class LoginItemClickListener implements AdapterView.OnItemClickListener {
    final AccountSetupLogin login;

    LoginItemClickListener(AccountSetupLogin account) {
        this.login = account;
    }

    public final void onItemClick(AdapterView adapterView, View view,
                                  int i, long l) {
        this.login.passwordInput.requestFocus();
        this.login.passwordInput.setSelection(this.login.passwordInput.getText().toString().trim().length());
    }
}
