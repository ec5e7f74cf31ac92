/*
 * Handles the compose screen's encrypt switch. When the switch turns on, encryption is enabled
 * only if the crypto mode allows it. In "ibc" mode the user must be logged in, and otherwise the
 * switch is reset and one of two send dialogs shown. Any other mode needs a private key for the
 * sender's email. When the switch turns off, both flags are cleared and the encrypt views and
 * layout are updated.
 */
package net.renrira.secmail.activity;

import android.widget.CompoundButton;

import net.renrira.secmail.Secmail;
import net.renrira.secmail.crypto.CertStore;
import net.renrira.secmail.crypto.IbcUtil;

final class SecureToggleListener implements CompoundButton.OnCheckedChangeListener {
    final MessageCompose compose;

    SecureToggleListener(MessageCompose compose) {
        this.compose = compose;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        compose.encryptEnabled = isChecked;
        if (compose.encryptEnabled) {
            if (Secmail.getCryptoMode().equals("ibc")) {
                IbcUtil ibcUtil = IbcUtil.getInstance();
                // This branch runs when there is no IBC key, or no IbcUtil, or the user is logged
                // in. Only a present key with a present IbcUtil and no login reaches the else
                // below.
                if (compose.account.getIbcKey() == null || ibcUtil == null
                        || ibcUtil.isUserLogined(compose.account.getEmail())) {
                    // No util or no login here means no key, so encryption is refused and the
                    // general send dialog shown.
                    if (ibcUtil == null || !ibcUtil.isUserLogined(
                            compose.account.getEmail())) {
                        compose.encryptRequested = false;
                        compose.encryptEnabled = false;
                        // setChecked(false) fires this listener again with false, which clears
                        // encryptRequested and updates the views through the else branch at the
                        // bottom.
                        compose.encryptToggle.setChecked(false);
                        compose.showAlternateSendDialog();
                    } else {
                        compose.encryptRequested = true;
                        compose.encryptEnabled = true;
                        // Logged in to IBC: encryption stays on and the views and layout switch to
                        // the encrypting form.
                        compose.toggleAlternateEncryptViews(compose.encryptToggle
                                .isChecked());
                        compose.setAlternateLayout(compose.encryptEnabled);
                    }
                } else {
                    // IBC credential present but not logged in yet
                    compose.encryptRequested = false;
                    compose.encryptEnabled = false;
                    compose.encryptToggle.setChecked(false);
                    compose.showAlternateSendDialogForIbc(compose.account.getEmail(),
                            compose.account.getIbcKey());
                }

            } else {
                // The key is looked up by the selected identity's email, not the account's, so
                // switching identity can change the result.
                if (!CertStore.hasPrivateKey(compose.identity.getEmail())) {
                    compose.encryptRequested = false;
                    compose.encryptEnabled = false;
                    // Without a private key the switch is turned back off with no dialog; the
                    // listener runs again for the off state.
                    compose.encryptToggle.setChecked(false);
                } else {
                    compose.encryptRequested = true;
                    compose.encryptEnabled = true;
                    compose.toggleAlternateEncryptViews(compose.encryptToggle
                            .isChecked());
                    compose.setAlternateLayout(compose.encryptEnabled);
                }
            }
        } else {
            // encryptEnabled is false here, so this clears encryptRequested too.
            compose.encryptRequested = compose.encryptEnabled;
            compose.toggleAlternateEncryptViews(compose.encryptToggle
                    .isChecked());
            compose.setAlternateLayout(compose.encryptEnabled);
        }

    }

}
