/*
 * Saves a new nickname to the account when it differs from the current name. When the new name is
 * not empty, it also records that the nickname prompt was handled.
 */
package net.renrira.secmail.activity.setup;

import net.renrira.secmail.AccountManager;
import net.renrira.secmail.helper.StringUtils;

final class NicknameSaver implements Runnable {
    final NicknameSetupActivity activity;
    private final String nickname;

    NicknameSaver(NicknameSetupActivity activity2, String nickname2) {
        this.activity = activity2;
        this.nickname = nickname2;
    }

    @Override
    public final void run() {
        String mOldName = this.activity.account.getName();
        // An unchanged name skips everything, so no save is written.
        if (!this.nickname.equals(mOldName)) {
            this.activity.account.setName(this.nickname);
            if (!StringUtils.isEmpty(this.nickname)) {
                this.activity.account.markNicknamePrompted();
            }
            this.activity.account.save(AccountManager.getInstance(this.activity));
        }
    }
}
