package net.renrira.secmail.activity;

final class NicknameSaveTask implements Runnable {

    final NicknameDialogHandler owner;

    NicknameSaveTask(NicknameDialogHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Only marks the prompt as shown. The nickname is left unchanged.
        owner.compose.account.markNicknamePrompted();
        owner.compose.account.save(owner.compose);
    }

}
