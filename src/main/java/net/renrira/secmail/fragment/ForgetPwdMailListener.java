/*
 * Watches mailbox synchronization for the password-recovery mail and hands a match to
 * IbcForgetPwdTaskFragment. Only synchronizeMailboxNewMessage adds behaviour; the other overrides
 * pass straight through to MessagingListener. A message matches when its X-IBC-FORGETGUID header
 * equals the account's stored forget GUID, which is the value ForgetPwdTask saves and embeds in
 * its request. On a match, the message and its code header are stored on the fragment before
 * onMatchingMailFound is called.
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

final class ForgetPwdMailListener extends MessagingListener {

    /**
     * Both names are passed to the header lookups unchanged. The GUID name is also the one
     * ForgetPwdTask puts in its request.
     */
    private static final String FORGET_PWD_GUID_HEADER = "X-IBC-FORGETGUID";
    private static final String FORGET_PWD_CODE_HEADER = "X-IBC-FORGETPWDCode";

    final IbcForgetPwdTaskFragment fragment;

    ForgetPwdMailListener(IbcForgetPwdTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void synchronizeMailboxStarted(Account account, String folder) {
        super.synchronizeMailboxStarted(account, folder);
    }

    @Override
    public void synchronizeMailboxFinished(Account account, String folder,
                                           int totalMessagesInMailbox, int numNewMessages) {
        super.synchronizeMailboxFinished(account, folder, totalMessagesInMailbox, numNewMessages);
    }

    @Override
    public void synchronizeMailboxNewMessage(Account account, String folder,
                                             MailMessage message) {
        super.synchronizeMailboxNewMessage(account, folder, message);

        // Flagged messages have their headers read directly from the given object. All others are
        // fetched into the matching local folder first.
        boolean xibcvalidate = message.isSet(Flag.X_IBC_VALIDATE);
        if (xibcvalidate) {
            try {
                // If the code header lookup gives null or an empty array, this indexing throws.
                // The catch below then prints the exception and leaves the fragment untouched. A
                // missing GUID header instead leaves guidString null, so there is no match.
                String codeString = message.getHeader(FORGET_PWD_CODE_HEADER)[0];
                String[] guidHeader = message.getHeader(FORGET_PWD_GUID_HEADER);
                String guidString = null;
                if (guidHeader != null) {
                    guidString = guidHeader[0];
                }

                if (guidString != null && guidString.equals(account.getForgetGuid())) {
                    fragment.message = message;
                    // The code is set before onMatchingMailFound, so the task that sees the mail
                    // found also sees its code.
                    fragment.code = codeString;

                    fragment.onMatchingMailFound();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            try {
                //先从网络收取邮件到本地。
                LocalFolder localFolder = account.getLocalStore().getFolder(message.getFolder().getName());
                FetchProfile fp = new FetchProfile();
                fp.add(FetchItem.BODY);
                fp.add(FetchItem.ENVELOPE);
                // The cast below assumes the synced message is a LocalMessage. Otherwise
                // ClassCastException is thrown and caught below, and no match is reported.
                localFolder.fetch(new MailMessage[] { message }, fp, null);
                //message保存在了本地
                String codeString = ((LocalMessage) message).getFirstHeader(FORGET_PWD_CODE_HEADER);
                String guidString = ((LocalMessage) message).getFirstHeader(FORGET_PWD_GUID_HEADER);
                // With no GUID header, guidString stays null and the message is ignored. The
                // comparison also fails when the account has no stored GUID.
                if (guidString != null && guidString.equals(account.getForgetGuid())) {
                    fragment.message = message;
                    fragment.code = codeString;

                    fragment.onMatchingMailFound();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void synchronizeMailboxFailed(Account account, String folder, String message) {
        super.synchronizeMailboxFailed(account, folder, message);
    }
}
