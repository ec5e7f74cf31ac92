package net.renrira.secmail.activity;

import android.view.View;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.activity.setup.Provider;
import net.renrira.secmail.activity.setup.ProviderLookup;
import net.renrira.secmail.helper.Logger;
import net.renrira.secmail.helper.StringUtils;
import net.renrira.secmail.view.ToastHelper;

final class AccountSetupListener implements View.OnClickListener {
    /**
     * The account argument is the email address. It must contain '@', otherwise the split at
     * onClick throws.
     */
    AccountSetupListener(ConversationListActivity activity, EditText editText, String account) {
        this.activity = activity;
        passwordField = editText;
        email = account;
    }

    public void onClick(View v) {
        String password = passwordField.getText().toString().trim();
        if (StringUtils.isEmpty(password)) {
            ToastHelper.getInstance(activity).showShort("密码不能为空");
            return;
        } else {
            // Text after the first '@' is the domain. Lookup order is the known provider, then a
            // guessed provider, then a mail.<domain> host.
            String domain = email.split("@")[1].trim();
            Provider provider = ProviderLookup.findProvider(activity, domain);
            Account account = AccountManager.getInstance(activity).findAccountByEmail(email);
            // Credentials are written only for an existing account. For an unknown email nothing
            // happens, and the dialog stays open.
            if (account != null) {
                if (provider == null) {
                    Provider guessedProvider = ProviderLookup.guessProvider(domain);
                    if (guessedProvider == null) {
                        // no known provider: fall back to mail.<domain>
                        String encodedEmail = email;
                        try {
                            // Email and password are URL-encoded so that ':' and '@' cannot break
                            // the user-info part of the URI.
                            encodedEmail = URLEncoder.encode(encodedEmail, "UTF-8");
                            String encodedPassword = password;
                            encodedPassword = URLEncoder.encode(encodedPassword, "UTF-8");
                            // The same URI is used for both store and transport.
                            URI uri = new URI("placeholder", encodedEmail + (":" + encodedPassword), "mail." + domain, -1, null, null, null);
                            account.setStoreUri(uri.toString());
                            account.setTransportUri(uri.toString());
                            account.save(AccountManager.getInstance(activity));
                        } catch (UnsupportedEncodingException unsupportedencodingexception) {
                            Logger.e(
                                    "secmail",
                                    "Couldn't urlencode username or password.",
                                    unsupportedencodingexception
                            );
                        } catch (URISyntaxException e) {
                        }
                    } else {
                        try {
                            guessedProvider.setUserCredentials(email, password);
                            account.setStoreUri(guessedProvider.incomingUriWithCredentials.toString());
                            account.setTransportUri(guessedProvider.outgoingUriWithCredentials.toString());
                            account.save(AccountManager.getInstance(activity));
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        provider.setUserCredentials(email, password);
                        account.setStoreUri(provider.incomingUriWithCredentials.toString());
                        account.setTransportUri(provider.outgoingUriWithCredentials.toString());
                        account.save(AccountManager.getInstance(activity));
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                // The password field is cleared after any attempt, whether or not the save
                // succeeded.
                passwordField.setText("");
                if (activity.alertDialog != null) {
                    activity.alertDialog.dismiss();
                }
            }
        }
    }

    final ConversationListActivity activity;
    private final EditText passwordField;
    private final String email;
}
