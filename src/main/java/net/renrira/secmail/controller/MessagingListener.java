package net.renrira.secmail.controller;

import net.renrira.secmail.Account;
import net.renrira.secmail.store.Folder;
import net.renrira.secmail.store.MailMessage;
import net.renrira.secmail.store.Part;

/**
 * Receives what MessagingController does; every method does nothing here, subclasses pick the
 * ones they need. The controller calls them on its worker thread.
 */
public class MessagingListener {

    public void listFolders(Account account, Folder[] folders) {
    }

    public void listFoldersFinished(Account account) {
    }

    public void listFoldersFailed(Account account, String message) {
    }

    /**
     * The unread count of a folder changed.
     */
    public void folderStatusChanged(Account account, String folder, int unreadMessageCount) {
    }

    public void messageDeleted(Account account, String folder, MailMessage message) {
    }

    public void moveMessageFinished(Account account, String srcFolder, String destFolder) {
    }

    public void moveMessageFailed(Account account, String srcFolder, String destFolder, String reason) {
    }

    public void messageUidChanged(Account account, String folder, String oldUid, String newUid) {
    }

    public void loadMessageForViewStarted(Account account, String folder, String uid) {
    }

    public void loadMessageForViewBodyAvailable(Account account, String folder, String uid, MailMessage message) {
    }

    public void loadMessageForViewFinished(Account account, String folder, String uid, MailMessage message) {
    }

    public void loadMessageForViewFailed(Account account, String folder, String uid, Throwable t) {
    }

    public void decryptMessageFinished(Account account, String folder, String uid) {
    }

    public void decryptMessageFailed(Account account, String folder, String uid, Throwable t) {
    }

    public void synchronizeMailboxStarted(Account account, String folder) {
    }

    public void synchronizeMailboxNewMessage(Account account, String folder, MailMessage message) {
    }

    public void synchronizeMailboxFinished(Account account, String folder, int totalMessagesInMailbox,
            int numNewMessages) {
    }

    public void synchronizeMailboxFailed(Account account, String folder, String message) {
    }

    public void sendPendingMessagesCompleted(Account account) {
    }

    public void loadAttachmentStarted(Account account, MailMessage message, Part part, Object tag,
            boolean requiresDownload) {
    }

    public void loadAttachmentFinished(Account account, MailMessage message, Part part, Object tag) {
    }

    /**
     * reason "DownLoadStoped" means the user stopped the download.
     */
    public void loadAttachmentFailed(Account account, MailMessage message, Part part, Object tag, String reason) {
    }

    /**
     * Whether the user asked to stop the running download.
     */
    public boolean isProgressStoped() {
        return false;
    }

    /**
     * Bytes transferred so far; -1 when done.
     */
    public void reportProgress(long bytes) {
    }

    /**
     * The IBC keys ("id:domain:version;...") needed to decrypt a message.
     */
    public void downloadOtherPrivateKey(String keys) {
    }
}
