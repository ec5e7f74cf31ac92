/*
 * When run, sets the compose screen's account name to the nickname it was given. It then marks the
 * account as prompted and saves it through AccountManager.
 */
package net.renrira.secmail.activity;

import net.renrira.secmail.AccountManager;

final class NicknameUpdateTask implements Runnable {

    final NicknameDialogHandler owner;

    private final String nickname;

    NicknameUpdateTask(NicknameDialogHandler owner, String nickname) {
        this.owner = owner;
        this.nickname = nickname;

    }

    @Override
    public final void run() {
        // The name is set before the save, so the stored account holds the new nickname.
        owner.compose.account.setName(nickname);
        owner.compose.account.markNicknamePrompted();
        owner.compose.account.save(AccountManager.getInstance(owner.compose));
    }
}
