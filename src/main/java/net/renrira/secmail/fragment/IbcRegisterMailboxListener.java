/*
 * Watches mailbox synchronization for the IBC activation mail and hands it to
 * IbcRegisterTaskFragment. For each new message it calls startRegister at once if the account is
 * already IBC-registered. Otherwise it reads the verification-code and registration-GUID headers,
 * either directly from messages flagged X_IBC_VALIDATE or after loading body and envelope from the
 * local folder. Only when the GUID matches the account's IBC GUID does it store the message in
 * networkInfo and the code in passwordText, and then call startRegister. The other overrides only
 * pass through to MessagingListener.
 */
package net.renrira.secmail.fragment;

import net.renrira.secmail.Account;
import net.renrira.secmail.controller.MessagingListener;
import net.renrira.secmail.mail.FetchItem;
import net.renrira.secmail.mail.FetchProfile;
import net.renrira.secmail.store.Flag;
import net.renrira.secmail.store.MailMessage;
import net.renrira.secmail.settings.check.LocalMessage;
import net.renrira.secmail.settings.check.LocalFolder;

final class IbcRegisterMailboxListener extends MessagingListener {
    final IbcRegisterTaskFragment fragment;
    /**
     * Header whose value becomes fragment.passwordText, which IbcRegisterTask later passes to
     * activateIdentityAndDownload.
     */
    private static final String HEADER_VERI_CODE = "X-IBC-VeriCode";
    /**
     * Compared with account.getIbcGuid(), so only mail for this account's pending registration is
     * accepted.
     */
    private static final String HEADER_REG_GUID = "X-IBC-REGGUID";

    IbcRegisterMailboxListener(IbcRegisterTaskFragment listener) {
        fragment = listener;
    }

    /**
     * This and the other synchronize callbacks apart from synchronizeMailboxNewMessage only defer
     * to the base listener.
     */
    @Override
    public final void synchronizeMailboxFailed(Account account, String folder, String errrorMessage) {
        super.synchronizeMailboxFailed(account, folder, errrorMessage);
    }

    @Override
    public final void synchronizeMailboxFinished(Account account, String folder, int totalMessagesInMailbox, int numNewMessages) {
        super.synchronizeMailboxFinished(account, folder, totalMessagesInMailbox, numNewMessages);
    }

    @Override
    public final void synchronizeMailboxNewMessage(Account account, String folder, MailMessage message) {
        super.synchronizeMailboxNewMessage(account, folder, message);
        if (account.isIbcRegistered()) {
            // 账户已是IBC账户
            fragment.startRegister();
        } else if (message.isSet(Flag.X_IBC_VALIDATE)) {
            try {
                // The code is read before the GUID is checked. Any exception while reading headers
                // is printed and the message is skipped.
                String passwd = message.getHeader(HEADER_VERI_CODE)[0];

                String[] names = message.getHeader(HEADER_REG_GUID);
                // Only the first GUID value is compared, and a missing header leaves the message
                // ignored.
                if (names != null && names[0].equals(account.getIbcGuid())) {
                    // IbcRegisterTask later marks this stored message as read and deletes it.
                    fragment.networkInfo = message;
                    fragment.passwordText = passwd;
                    fragment.startRegister();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 从本地文件夹加载邮件头后检查激活邮件
            try {
                // Unflagged messages get their headers loaded from the local store first. The cast
                // to LocalMessage that follows depends on this being a local message, and a failed
                // cast is caught below.
                LocalFolder lFolder = account.getLocalStore().getFolder(message.getFolder().getName());
                FetchProfile profile = new FetchProfile();
                profile.add(FetchItem.BODY);
                profile.add(FetchItem.ENVELOPE);
                lFolder.fetch(new MailMessage[]{message}, profile, null);

                String passwd = ((LocalMessage) message).getFirstHeader(HEADER_VERI_CODE);

                String guid = ((LocalMessage) message).getFirstHeader(HEADER_REG_GUID);
                // A missing GUID header skips the message; the code, even if null, is stored only
                // on a match.
                if (guid != null && guid.equals(account.getIbcGuid())) {
                    fragment.networkInfo = message;

                    // passwordText is set before startRegister: the worker reads it once it sees
                    // the done flag.
                    fragment.passwordText = passwd;
                    fragment.startRegister();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void synchronizeMailboxStarted(Account account, String folder) {
        super.synchronizeMailboxStarted(account, folder);
    }
}
