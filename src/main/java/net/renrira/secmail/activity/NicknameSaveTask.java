/*
 * When run, marks the compose screen's account as having been asked for a nickname and saves it,
 * leaving its name unchanged.
 */
package net.renrira.secmail.activity;

import net.renrira.secmail.AccountManager;

final class NicknameSaveTask implements Runnable {

    final NicknameDialogHandler owner;

    NicknameSaveTask(NicknameDialogHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.compose.account.markNicknamePrompted();
        owner.compose.account.save(AccountManager.getInstance(owner.compose));
    }

}
