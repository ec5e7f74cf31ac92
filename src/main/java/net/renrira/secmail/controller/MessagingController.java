package net.renrira.secmail.controller;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.MessageIntents;
import net.renrira.secmail.MessageReference;
import net.renrira.secmail.R;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.VibrationSettings;
import net.renrira.secmail.activity.ConversationListActivity;
import net.renrira.secmail.activity.setup.ServerType;
import net.renrira.secmail.avatar.ContactAvatarLoader;
import net.renrira.secmail.crypto.CmsDecryptor;
import net.renrira.secmail.crypto.IbcUtil;
import net.renrira.secmail.crypto.SmimeSigner;
import net.renrira.secmail.helper.ContactsHelper;
import net.renrira.secmail.helper.Logger;
import net.renrira.secmail.mail.FetchItem;
import net.renrira.secmail.mail.FetchProfile;
import net.renrira.secmail.provider.ContactsProvider;
import net.renrira.secmail.settings.check.LocalBodyPart;
import net.renrira.secmail.settings.check.LocalFolder;
import net.renrira.secmail.settings.check.LocalMessage;
import net.renrira.secmail.settings.check.LocalStore;
import net.renrira.secmail.settings.check.RemoteMessage;
import net.renrira.secmail.store.AccountInfoLoader;
import net.renrira.secmail.store.Address;
import net.renrira.secmail.store.AuthenticationException;
import net.renrira.secmail.store.CertVerifyException;
import net.renrira.secmail.store.Flag;
import net.renrira.secmail.store.Folder;
import net.renrira.secmail.store.MailMessage;
import net.renrira.secmail.store.MessagingException;
import net.renrira.secmail.store.NetworkException;
import net.renrira.secmail.store.OutgoingTransport;
import net.renrira.secmail.store.Part;
import net.renrira.secmail.store.RecipientType;
import net.renrira.secmail.store.mime.MessageConverter;
import net.renrira.secmail.store.mime.MimeMessage;
import net.renrira.secmail.store.mime.TextBody;

/**
 * Runs the mail operations on a worker thread, one after the other, and reports them to the
 * listeners. The local part works on the LocalStore of each account; what the server must
 * still do is recorded as pending commands of that store (LocalStore.addPendingCommand):
 * "setFlag" [folder, flag, true|false, uid...], "move" [src, dest, oldUid, newUid, ...],
 * "delete" [folder, uid...], "append" [folder, uid]. The remote part works through them.
 */
public class MessagingController {
    private static MessagingController instance;

    private final Application application;
    private final Set<MessagingListener> listeners = new CopyOnWriteArraySet<MessagingListener>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private MessagingController(Application application) {
        this.application = application;
    }

    /**
     * The one instance of the running application.
     */
    public static synchronized MessagingController getInstance(Application application) {
        if (instance == null || instance.application != application) {
            instance = new MessagingController(application);
        }
        return instance;
    }

    public static void initialize(Application application) {
        getInstance(application);
    }

    public void addListener(MessagingListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(MessagingListener listener) {
        listeners.remove(listener);
    }

    private Set<MessagingListener> getListeners(MessagingListener extra) {
        Set<MessagingListener> all = new CopyOnWriteArraySet<MessagingListener>(listeners);
        if (extra != null) {
            all.add(extra);
        }
        return all;
    }

    private void putBackground(Runnable runnable) {
        worker.execute(runnable);
    }

    /**
     * The database id of a stored message, -1 for one not stored.
     */
    public static long getMessageId(MailMessage message) {
        return message.getId();
    }

    /**
     * Only messages the server knows can be moved: a local uid means it is not there yet.
     */
    public static boolean isMoveCapable(MailMessage message) {
        return message.getUid() != null && !message.getUid().startsWith(LocalStore.LOCAL_UID_PREFIX);
    }

    public void setActiveAccount(String accountNumber) {
        // nothing kept: new mail is notified while the account's list shows too
    }

    /**
     * New-mail notifications are posted with the account number as their id.
     */
    public void cancelNotifications(Context context, Account account) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(account.getAccountNumber());
    }

    /**
     * Lists the folders of the local store. With refresh the remote part then brings the list
     * from the server and lists again.
     */
    public void listFolders(final Account account, final boolean refresh, final MessagingListener listener) {
        putBackground(new Runnable() {
            @Override
            public void run() {
                Set<MessagingListener> all = getListeners(listener);
                try {
                    if (refresh) {
                        refreshRemoteFolders(account);
                    }
                    List<LocalFolder> folders = account.getLocalStore().getFolders(false);
                    Folder[] array = folders.toArray(new Folder[folders.size()]);
                    for (MessagingListener l : all) {
                        l.listFolders(account, array);
                    }
                    for (MessagingListener l : all) {
                        l.listFoldersFinished(account);
                    }
                } catch (MessagingException e) {
                    for (MessagingListener l : all) {
                        l.listFoldersFailed(account, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Loads a stored message with its body.
     */
    public void loadMessageForView(final Account account, final String folder, final String uid,
            final MessagingListener listener) {
        putBackground(new Runnable() {
            @Override
            public void run() {
                loadMessageForViewSynchronous(account, folder, uid, listener, false);
            }
        });
    }

    /**
     * Loads a message for viewing; one that is not fully downloaded (or not stored) is first
     * downloaded whole from the server.
     */
    public void loadMessageForViewRemote(final Account account, final String folder, final String uid,
            final MessagingListener listener) {
        putBackground(new Runnable() {
            @Override
            public void run() {
                loadMessageForViewSynchronous(account, folder, uid, listener, true);
            }
        });
    }

    private void loadMessageForViewSynchronous(Account account, String folder, String uid, MessagingListener listener,
            boolean remote) {
        Set<MessagingListener> all = getListeners(listener);
        for (MessagingListener l : all) {
            l.loadMessageForViewStarted(account, folder, uid);
        }
        try {
            if (remote) {
                downloadFull(account, folder, uid, listener);
            }
            LocalFolder localFolder = account.getLocalStore().getFolder(folder);
            LocalMessage message = localFolder.getMessage(uid);
            if (message == null) {
                throw new MessagingException("No message " + uid + " in " + folder);
            }
            showMessage(all, account, folder, uid, localFolder, message);
        } catch (MessagingException e) {
            for (MessagingListener l : all) {
                l.loadMessageForViewFailed(account, folder, uid, e);
            }
        }
    }

    /**
     * Reads the stored message with its body and hands it to the listeners for viewing; viewing marks it read,
     * here and on the server, when the account says so.
     */
    private void showMessage(Set<MessagingListener> all, Account account, String folder, String uid,
            LocalFolder localFolder, LocalMessage message) throws MessagingException {
        if (account.isMarkMessageAsReadOnView() && !message.isSet(Flag.SEEN)) {
            setFlagLocal(account, Arrays.asList(message), Flag.SEEN, true);
        }
        FetchProfile profile = new FetchProfile();
        profile.add(FetchItem.ENVELOPE);
        profile.add(FetchItem.BODY);
        localFolder.fetch(new MailMessage[] {message}, profile, null);
        for (MessagingListener l : all) {
            l.loadMessageForViewBodyAvailable(account, folder, uid, message);
        }
        for (MessagingListener l : all) {
            l.loadMessageForViewFinished(account, folder, uid, message);
        }
    }

    /**
     * Loads a message for viewing and opens its protection. A message only partly here is first
     * downloaded whole, unless it waits for the user (POP3 has its "download all" bar, an IBC mail
     * its "download and decrypt" prompt); download asks for it in any case. An S/MIME mail is
     * decrypted with the account's key and its signature verified; an IBC mail (X_IBC_OLYM) is
     * opened by the engine only when download is set, as it needs the engine's login. The opened
     * mail replaces the stored one with the CHECK_SUCCESS flags (CHECK_FAIL when it cannot be
     * opened); while it is opened it stays in Secmail.decryptingMessages (account uuid + uid).
     */
    public void loadDecryptedMessageForView(final Account account, final String folder, final String uid,
            final MessagingListener listener, final boolean download) {
        putBackground(new Runnable() {
            @Override
            public void run() {
                loadDecryptedMessageSynchronous(account, folder, uid, listener, download);
            }
        });
    }

    private void loadDecryptedMessageSynchronous(Account account, String folder, String uid,
            MessagingListener listener, boolean download) {
        Set<MessagingListener> all = getListeners(listener);
        for (MessagingListener l : all) {
            l.loadMessageForViewStarted(account, folder, uid);
        }
        try {
            LocalFolder localFolder = account.getLocalStore().getFolder(folder);
            LocalMessage message = localFolder.getMessage(uid);
            if (message == null) {
                throw new MessagingException("No message " + uid + " in " + folder);
            }
            boolean ibc = message.isSet(Flag.X_IBC_OLYM);
            if (download || (!message.isSet(Flag.X_DOWNLOADED_FULL) && !isPop3(account) && !ibc)) {
                downloadFull(account, folder, uid, listener);
                message = localFolder.getMessage(uid);
            }
            boolean encrypted = message.isSet(Flag.X_SMIME_ENCRYPTED)
                    && !message.isSet(Flag.X_SMIME_ENCRYPTED_CHECK_SUCCESS)
                    && (download || !message.isSet(Flag.X_SMIME_ENCRYPTED_CHECK_FAIL)) && (download || !ibc);
            boolean signed = message.isSet(Flag.X_SMIME_SIGNED) && !message.isSet(Flag.X_SMIME_SIGNED_CHECK_SUCCESS)
                    && !message.isSet(Flag.X_SMIME_SIGNED_CHECK_FAIL);
            if (message.isSet(Flag.X_DOWNLOADED_FULL) && (encrypted || signed)) {
                String key = account.getUuid() + uid;
                Secmail.decryptingMessages.put(key, message);
                try {
                    message = openMessage(account, localFolder, message, encrypted, ibc);
                    for (MessagingListener l : all) {
                        l.decryptMessageFinished(account, folder, uid);
                    }
                } catch (Exception e) {
                    Logger.e("secmail", "Unable to open message " + uid, e);
                    message.setFlag(encrypted ? Flag.X_SMIME_ENCRYPTED_CHECK_FAIL : Flag.X_SMIME_SIGNED_CHECK_FAIL, true);
                    for (MessagingListener l : all) {
                        l.decryptMessageFailed(account, folder, uid, e);
                    }
                } finally {
                    Secmail.decryptingMessages.remove(key);
                }
            }
            showMessage(all, account, folder, uid, localFolder, message);
        } catch (MessagingException e) {
            for (MessagingListener l : all) {
                l.loadMessageForViewFailed(account, folder, uid, e);
            }
        }
    }

    /**
     * Decrypts (S/MIME or IBC) and/or verifies the stored message, stores what it holds in its
     * place and returns the stored result.
     */
    private LocalMessage openMessage(Account account, LocalFolder localFolder, LocalMessage message,
            boolean encrypted, boolean ibc) throws Exception {
        String uid = message.getUid();
        List<Flag> flags = new ArrayList<Flag>(Arrays.asList(message.getFlags()));
        LocalMessage stored = message;
        if (encrypted) {
            File rawFile = new File(localFolder.getMessageFilePath(uid));
            MimeMessage opened = parseFile(rawFile);
            if (ibc) {
                File plain = File.createTempFile("ibc", ".eml", application.getCacheDir());
                try {
                    String signers = IbcUtil.getInstance().decryptSignMailFile(rawFile.getPath(), plain.getPath());
                    copyContent(parseFile(plain), opened);
                    if (signers != null && signers.length() > 0) {
                        flags.add(Flag.X_SMIME_SIGNED);
                        flags.add(Flag.X_SMIME_SIGNED_CHECK_SUCCESS);
                    }
                } finally {
                    plain.delete();
                }
            } else {
                InputStream in = message.getContentStream();
                if (in == null) {
                    throw new MessagingException("No encrypted content in message " + uid);
                }
                copyContent(CmsDecryptor.decryptStream(in, account.getEmail()), opened);
                if (opened.isMimeType("multipart/signed")) {
                    flags.add(Flag.X_SMIME_SIGNED);
                }
            }
            flags.remove(Flag.X_SMIME_ENCRYPTED_CHECK_FAIL);
            flags.add(Flag.X_SMIME_ENCRYPTED_CHECK_SUCCESS);
            stored = store(localFolder, opened, uid, message, flags);
        }
        if (flags.contains(Flag.X_SMIME_SIGNED) && !flags.contains(Flag.X_SMIME_SIGNED_CHECK_SUCCESS)) {
            try {
                SmimeSigner.verifyMessage(application, stored, application.getCacheDir());
                flags.add(Flag.X_SMIME_SIGNED_CHECK_SUCCESS);
                stored = store(localFolder, stored, uid, message, flags);
            } catch (Exception e) {
                if (!encrypted) {
                    throw e;
                }
                // the mail is open; only its signature failed
                Logger.e("secmail", "Signature of message " + uid + " not verified", e);
                stored.setFlag(Flag.X_SMIME_SIGNED_CHECK_FAIL, true);
            }
        }
        return stored;
    }

    private static MimeMessage parseFile(File file) throws MessagingException, IOException {
        InputStream in = new FileInputStream(file);
        try {
            return new MimeMessage(in);
        } finally {
            in.close();
        }
    }

    /**
     * The body and content headers of inner replace those of outer; the other headers of outer
     * (sender, recipients, subject, date) stay.
     */
    private static void copyContent(MimeMessage inner, MimeMessage outer) throws MessagingException {
        outer.setBody(inner.getBody());
        for (String name : new String[] {"Content-Type", "Content-Transfer-Encoding", "Content-Disposition"}) {
            String[] value = inner.getHeader(name);
            if (value != null) {
                outer.setHeader(name, value[0]);
            } else {
                outer.removeHeader(name);
            }
        }
    }

    private static LocalMessage store(LocalFolder localFolder, MimeMessage message, String uid, LocalMessage original,
            List<Flag> flags) throws MessagingException {
        message.setUid(uid);
        message.setInternalDate(original.getInternalDate());
        for (Flag flag : flags) {
            message.setFlag(flag, true);
        }
        return localFolder.appendMessages(new MailMessage[] {message})[0];
    }

    /**
     * Sets a flag on the messages with these database ids.
     */
    public void setFlag(final Account account, final List<Long> ids, final Flag flag, final boolean value) {
        setFlagByIds(account, ids, false, flag, value);
    }

    /**
     * Sets a flag on every message of the threads of these messages.
     */
    public void setFlagForThreads(final Account account, final List<Long> ids, final Flag flag, final boolean value) {
        setFlagByIds(account, ids, true, flag, value);
    }

    /**
     * Sets a flag on the messages with these database ids, or with threads on every message of
     * their threads.
     */
    private void setFlagByIds(final Account account, final List<Long> ids, final boolean threads, final Flag flag,
            final boolean value) {
        putBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    LocalStore store = account.getLocalStore();
                    List<LocalMessage> messages = new ArrayList<LocalMessage>();
                    for (long id : ids) {
                        if (threads) {
                            messages.addAll(store.getThreadMessages(id));
                        } else {
                            LocalMessage message = store.getMessage(id);
                            if (message != null) {
                                messages.add(message);
                            }
                        }
                    }
                    setFlagLocal(account, messages, flag, value);
                } catch (MessagingException e) {
                    Logger.e("secmail", "setFlag failed", e);
                }
            }
        });
    }

    public void setFlag(final Account account, final String folderName, final MailMessage[] messages,
            final Flag flag, final boolean value) {
        putBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    setFlagLocal(account, toLocal(account, folderName, messages), flag, value);
                } catch (MessagingException e) {
                    Logger.e("secmail", "setFlag failed", e);
                }
            }
        });
    }

    /**
     * The stored copies of the messages (the messages themselves when they are stored ones).
     */
    private static List<LocalMessage> toLocal(Account account, String folderName, MailMessage[] messages)
            throws MessagingException {
        LocalFolder folder = account.getLocalStore().getFolder(folderName);
        List<LocalMessage> local = new ArrayList<LocalMessage>();
        for (MailMessage message : messages) {
            LocalMessage stored = message instanceof LocalMessage && message.getId() != -1
                    ? (LocalMessage) message : folder.getMessage(message.getUid());
            if (stored != null) {
                local.add(stored);
            }
        }
        return local;
    }

    private void setFlagLocal(Account account, List<LocalMessage> messages, Flag flag, boolean value)
            throws MessagingException {
        LocalStore store = account.getLocalStore();
        for (Map.Entry<LocalFolder, List<LocalMessage>> entry : byFolder(messages).entrySet()) {
            List<String> arguments = new ArrayList<String>();
            arguments.add(entry.getKey().getName());
            arguments.add(flag.name());
            arguments.add(Boolean.toString(value));
            for (LocalMessage message : entry.getValue()) {
                message.setFlag(flag, value);
                arguments.add(message.getUid());
            }
            store.addPendingCommand("setFlag", arguments.toArray(new String[arguments.size()]));
            notifyFolderStatus(account, entry.getKey());
        }
        processPendingCommandsQuietly(account);
    }

    private static Map<LocalFolder, List<LocalMessage>> byFolder(List<LocalMessage> messages) {
        Map<String, LocalFolder> folders = new LinkedHashMap<String, LocalFolder>();
        Map<LocalFolder, List<LocalMessage>> groups = new LinkedHashMap<LocalFolder, List<LocalMessage>>();
        for (LocalMessage message : messages) {
            LocalFolder folder = folders.get(message.getFolder().getName());
            if (folder == null) {
                folder = message.getFolder();
                folders.put(folder.getName(), folder);
                groups.put(folder, new ArrayList<LocalMessage>());
            }
            groups.get(folder).add(message);
        }
        return groups;
    }

    private void notifyFolderStatus(Account account, LocalFolder folder) {
        int unread = folder.getUnreadMessageCount();
        for (MessagingListener l : getListeners(null)) {
            l.folderStatusChanged(account, folder.getName(), unread);
        }
    }

    /**
     * Moves the messages of one folder to another folder of the same account.
     */
    public void moveMessages(final Account account, final String srcFolder, final List<? extends MailMessage> messages,
            final String destFolder, final MessagingListener listener) {
        putBackground(new Runnable() {
            @Override
            public void run() {
                moveLocal(account, srcFolder, messages, destFolder, listener, false);
            }
        });
    }

    /**
     * Moves the messages together with the rest of their threads in the source folder.
     */
    public void moveMessages(final Account account, final String srcFolder, final List<? extends MailMessage> messages,
            final String destFolder) {
        putBackground(new Runnable() {
            @Override
            public void run() {
                moveLocal(account, srcFolder, messages, destFolder, null, true);
            }
        });
    }

    private void moveLocal(Account account, String srcFolder, List<? extends MailMessage> messages, String destFolder,
            MessagingListener listener, boolean threads) {
        Set<MessagingListener> all = getListeners(listener);
        try {
            List<LocalMessage> local = toLocal(account, srcFolder, messages.toArray(new MailMessage[messages.size()]));
            if (threads) {
                local = withThreads(account, local);
            }
            moveLocal(account, local, destFolder);
            for (MessagingListener l : all) {
                l.moveMessageFinished(account, srcFolder, destFolder);
            }
        } catch (MessagingException e) {
            for (MessagingListener l : all) {
                l.moveMessageFailed(account, srcFolder, destFolder, e.getMessage());
            }
        }
    }

    /**
     * Moves messages of one folder and records the move for the server.
     */
    private void moveLocal(Account account, List<LocalMessage> messages, String destFolder) throws MessagingException {
        if (messages.isEmpty()) {
            return;
        }
        LocalStore store = account.getLocalStore();
        LocalFolder source = messages.get(0).getFolder();
        LocalFolder destination = store.getFolder(destFolder);
        String[] oldUids = new String[messages.size()];
        for (int i = 0; i < oldUids.length; i++) {
            oldUids[i] = messages.get(i).getUid();
        }
        String[] newUids = source.moveMessages(messages.toArray(new LocalMessage[messages.size()]), destination);
        List<String> arguments = new ArrayList<String>();
        arguments.add(source.getName());
        arguments.add(destFolder);
        for (int i = 0; i < oldUids.length; i++) {
            arguments.add(oldUids[i]);
            arguments.add(newUids[i]);
        }
        store.addPendingCommand("move", arguments.toArray(new String[arguments.size()]));
        notifyFolderStatus(account, source);
        notifyFolderStatus(account, destination);
        processPendingCommandsQuietly(account);
    }

    /**
     * The messages plus the other messages of their threads in the same folder.
     */
    private static List<LocalMessage> withThreads(Account account, List<LocalMessage> messages) throws MessagingException {
        Map<Long, LocalMessage> all = new LinkedHashMap<Long, LocalMessage>();
        for (LocalMessage message : messages) {
            for (LocalMessage member : account.getLocalStore().getThreadMessages(message.getId())) {
                if (member.getFolder().getName().equals(message.getFolder().getName())) {
                    all.put(member.getId(), member);
                }
            }
        }
        return new ArrayList<LocalMessage>(all.values());
    }

    /**
     * Deletes messages: outside the trash they move to it, in the trash (or without one) they are
     * removed.
     */
    public void deleteMessages(final List<? extends MailMessage> messages) {
        putBackground(new Runnable() {
            @Override
            public void run() {
                deleteLocal(messages, false);
            }
        });
    }

    /**
     * Deletes the messages together with the rest of their threads in the same folder.
     */
    public void deleteThreadedMessages(final List<? extends MailMessage> messages) {
        putBackground(new Runnable() {
            @Override
            public void run() {
                deleteLocal(messages, true);
            }
        });
    }

    private void deleteLocal(List<? extends MailMessage> messages, boolean threads) {
        Map<Account, List<LocalMessage>> byAccount = new LinkedHashMap<Account, List<LocalMessage>>();
        try {
            for (MailMessage message : messages) {
                Account account = message.getFolder().getAccount();
                if (!byAccount.containsKey(account)) {
                    byAccount.put(account, new ArrayList<LocalMessage>());
                }
                byAccount.get(account).addAll(toLocal(account, message.getFolder().getName(), new MailMessage[] {message}));
            }
            for (Map.Entry<Account, List<LocalMessage>> entry : byAccount.entrySet()) {
                Account account = entry.getKey();
                List<LocalMessage> local = threads ? withThreads(account, entry.getValue()) : entry.getValue();
                for (Map.Entry<LocalFolder, List<LocalMessage>> group : byFolder(local).entrySet()) {
                    deleteInFolder(account, group.getKey(), group.getValue());
                }
            }
        } catch (MessagingException e) {
            Logger.e("secmail", "deleteMessages failed", e);
        }
    }

    private void deleteInFolder(Account account, LocalFolder folder, List<LocalMessage> messages)
            throws MessagingException {
        String trash = account.getTrashFolderName();
        if (trash == null || trash.length() == 0 || trash.equals(folder.getName())) {
            List<String> arguments = new ArrayList<String>();
            arguments.add(folder.getName());
            for (LocalMessage message : messages) {
                arguments.add(message.getUid());
            }
            folder.destroyMessages(messages.toArray(new LocalMessage[messages.size()]));
            account.getLocalStore().addPendingCommand("delete", arguments.toArray(new String[arguments.size()]));
            notifyFolderStatus(account, folder);
            processPendingCommandsQuietly(account);
        } else {
            moveLocal(account, messages, trash);
        }
        for (LocalMessage message : messages) {
            for (MessagingListener l : getListeners(null)) {
                l.messageDeleted(account, folder.getName(), message);
            }
            broadcast(MessageIntents.ACTION_EMAIL_DELETED, account, folder.getName(), message);
        }
    }

    /**
     * Tells other applications about a message (the MessageIntents actions).
     */
    private void broadcast(String action, Account account, String folder, MailMessage message) {
        Intent intent = new Intent(action);
        intent.putExtra(MessageIntents.EXTRA_ACCOUNT, account.getDescription());
        intent.putExtra(MessageIntents.EXTRA_FOLDER, folder);
        intent.putExtra(MessageIntents.EXTRA_SENT_DATE, message.getSentDate());
        intent.putExtra(MessageIntents.EXTRA_FROM, Address.pack(message.getFrom()));
        intent.putExtra(MessageIntents.EXTRA_TO, Address.pack(message.getRecipients(RecipientType.TO)));
        intent.putExtra(MessageIntents.EXTRA_CC, Address.pack(message.getRecipients(RecipientType.CC)));
        intent.putExtra(MessageIntents.EXTRA_BCC, Address.pack(message.getRecipients(RecipientType.BCC)));
        intent.putExtra(MessageIntents.EXTRA_SUBJECT, message.getSubject());
        intent.putExtra(MessageIntents.EXTRA_FROM_SELF,
                message.getFrom().length > 0 && account.isAnIdentity(message.getFrom()[0]));
        application.sendBroadcast(intent);
    }

    /**
     * Stores the message in the drafts folder, replacing the draft with that id (-1: none), and
     * returns the stored draft.
     */
    public MailMessage saveDraft(Account account, MimeMessage message, long draftId) throws MessagingException {
        LocalStore store = account.getLocalStore();
        if (draftId != -1 && message.getUid() == null) {
            LocalMessage old = store.getMessage(draftId);
            if (old != null) {
                message.setUid(old.getUid());
            }
        }
        message.setFlag(Flag.SEEN, true);
        LocalFolder drafts = store.getFolder(account.getDraftsFolderName());
        LocalMessage stored = drafts.appendMessages(new MailMessage[] {message})[0];
        store.addPendingCommand("append", drafts.getName(), stored.getUid());
        processPendingCommandsInBackground(account);
        return stored;
    }

    public void deleteDraft(Account account, long id) throws MessagingException {
        LocalStore store = account.getLocalStore();
        LocalMessage draft = store.getMessage(id);
        if (draft != null) {
            draft.getFolder().destroyMessages(new LocalMessage[] {draft});
            store.addPendingCommand("delete", draft.getFolder().getName(), draft.getUid());
            processPendingCommandsInBackground(account);
        }
    }

    /**
     * Puts the message in the outbox and sends what the outbox holds.
     */
    public void sendMessage(final Account account, final MimeMessage message) {
        putBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    message.setFlag(Flag.SEEN, true);
                    account.getLocalStore().getFolder(account.getOutboxFolderName())
                            .appendMessages(new MailMessage[] {message});
                } catch (MessagingException e) {
                    Logger.e("secmail", "Unable to put the message in the outbox", e);
                }
                sendPendingMessagesSynchronous(account, null);
            }
        });
    }

    /**
     * Adds the recipients that are not contacts yet to the contacts.
     */
    public void markRecipientsContacted(MimeMessage message) {
        List<Address> addresses = new ArrayList<Address>();
        for (RecipientType type : RecipientType.values()) {
            for (Address address : message.getRecipients(type)) {
                addresses.add(address);
            }
        }
        for (Address address : addresses) {
            Cursor c = application.getContentResolver().query(ContactsProvider.CONTENT_URI, new String[] {"_id"},
                    "email = ?", new String[] {address.getAddress()}, null);
            boolean known = c != null && c.getCount() > 0;
            if (c != null) {
                c.close();
            }
            if (!known) {
                ContentValues values = new ContentValues();
                values.put("email", address.getAddress());
                values.put("name", address.getPersonal() != null ? address.getPersonal() : address.getAddress());
                application.getContentResolver().insert(ContactsProvider.CONTENT_URI, values);
            }
        }
    }

    /**
     * The account is being removed: its notifications go.
     */
    public void deleteAccount(Context context, Account account) {
        cancelNotifications(context, account);
    }

    /**
     * Closes the account's server connection and forgets the stores kept open for it.
     */
    public void releaseAccount(Account account) {
        try {
            account.getAccountInfoLoader().disconnect();
        } catch (MessagingException | RuntimeException e) {
            Logger.e("secmail", "Unable to close the server connection", e);
        }
        AccountInfoLoader.resetStores(account);
    }

    // The remote part: the account's server through its store (AccountInfoLoader) and its
    // OutgoingTransport.

    /** Account.deletePolicy: delete on the server when deleted here (0: never, for POP3). */
    private static final int DELETE_POLICY_ON_DELETE = 2;
    /** Messages a sync brings at a time, and "load more" adds (Account's displayCount). */
    private static final int DISPLAY_COUNT = 25;
    /**
     * Larger messages are first stored with their headers only (Account's
     * maximumAutoDownloadMessageSize); opening one downloads it whole.
     */
    private static final int MAX_AUTO_DOWNLOAD_SIZE = 32768;
    private static final Flag[] SERVER_FLAGS = {Flag.SEEN, Flag.FLAGGED, Flag.ANSWERED, Flag.FORWARDED};

    /**
     * Before a server check (account setup, the password re-check): nothing to clear, the app
     * posts no certificate-error notification, and the check logs in on a connection of its own.
     * The connection the store holds stays: a folder list or sync may be using it right now.
     */
    public static void prepareServerCheck(Context context, Account account, ServerType type) {
    }

    /**
     * Back on the list: the account's waiting changes go to the server and its folders report
     * their unread counts.
     */
    public void refreshAccount(Context context, final Account account) {
        putBackground(new Runnable() {
            @Override
            public void run() {
                processPendingCommandsQuietly(account);
                try {
                    for (LocalFolder folder : account.getLocalStore().getFolders(false)) {
                        notifyFolderStatus(account, folder);
                    }
                } catch (MessagingException e) {
                    Logger.e("secmail", "Unable to open the local store", e);
                }
            }
        });
    }

    private static boolean isPop3(Account account) {
        return account.getStoreUri().startsWith("pop3");
    }

    /**
     * Makes a local folder for each folder on the server, and the account's special folders;
     * those not on the server have no server id. Offline the local list stays as it is.
     */
    private void refreshRemoteFolders(Account account) {
        try {
            LocalStore localStore = account.getLocalStore();
            for (Object folder : account.getAccountInfoLoader().getFolders(true)) {
                Folder remote = (Folder) folder;
                localStore.getFolder(remote.getName()).create(remote.getServerId());
            }
            for (String name : new String[] {account.getInboxFolderName(), account.getOutboxFolderName(),
                    account.getDraftsFolderName(), account.getSentFolderName(), account.getTrashFolderName()}) {
                localStore.getFolder(name).create(null);
            }
        } catch (MessagingException e) {
            Logger.e("secmail", "Unable to list the folders on the server", e);
        }
    }

    /**
     * Brings the folder up to date with the server: the local changes go first, then messages
     * deleted on the server go here, flags changed there change here, and new messages are
     * downloaded, the newest first.
     */
    public void synchronizeMailbox(final Account account, final String folder, final MessagingListener listener,
            final Folder providedRemoteFolder) {
        putBackground(new Runnable() {
            @Override
            public void run() {
                synchronizeMailboxSynchronous(account, folder, listener, false);
            }
        });
    }

    /**
     * "Load more": downloads the next older messages of the folder; their number lands in
     * account.moreMessageCount.
     */
    public void loadMoreMessages(final Account account, final String folder, final MessagingListener listener) {
        putBackground(new Runnable() {
            @Override
            public void run() {
                synchronizeMailboxSynchronous(account, folder, listener, true);
            }
        });
    }

    /**
     * Synchronizes that folder of each account, or its inbox where it has no such folder.
     */
    public void synchronizeAccounts(Account[] accounts, final String folder, final MessagingListener listener) {
        for (final Account account : accounts) {
            putBackground(new Runnable() {
                @Override
                public void run() {
                    String name = account.getInboxFolderName();
                    try {
                        if (folder != null && account.getLocalStore().getFolder(folder).exists()) {
                            name = folder;
                        }
                    } catch (MessagingException e) {
                        Logger.e("secmail", "Unable to open the local store", e);
                    }
                    synchronizeMailboxSynchronous(account, name, listener, false);
                }
            });
        }
    }

    /**
     * Sends the outbox and synchronizes the inbox of the account (of every account for null).
     */
    public void checkMail(Context context, Account account) {
        Account[] accounts = account != null ? new Account[] {account} : AccountManager.getInstance(context).getAccounts();
        for (Account a : accounts) {
            sendPendingMessages(a, null);
            synchronizeMailbox(a, a.getInboxFolderName(), null, null);
        }
    }

    private void synchronizeMailboxSynchronous(Account account, String folder, MessagingListener listener,
            boolean more) {
        Set<MessagingListener> all = getListeners(listener);
        for (MessagingListener l : all) {
            l.synchronizeMailboxStarted(account, folder);
        }
        Folder remoteFolder = null;
        try {
            processPendingCommands(account);
            LocalFolder localFolder = account.getLocalStore().getFolder(folder);
            localFolder.open(Folder.OPEN_MODE_RW);
            remoteFolder = account.getAccountInfoLoader().getFolder(folder);
            if (!remoteFolder.exists()) {
                for (MessagingListener l : all) {
                    l.synchronizeMailboxFinished(account, folder, 0, 0);
                }
                return;
            }
            List<? extends MailMessage> remoteMessages = remoteFolder.getMessages(1, remoteFolder.getMessageCount());
            Map<String, MailMessage> remoteByUid = new HashMap<String, MailMessage>();
            for (MailMessage remote : remoteMessages) {
                remoteByUid.put(remote.getUid(), remote);
            }
            List<LocalMessage> gone = new ArrayList<LocalMessage>();
            int synced = 0;
            for (LocalMessage local : localFolder.getMessages()) {
                MailMessage remote = remoteByUid.get(local.getUid());
                if (!isMoveCapable(local)) {
                    continue;
                } else if (remote == null) {
                    gone.add(local);
                    continue;
                }
                synced++;
                for (Flag flag : isPop3(account) ? new Flag[0] : SERVER_FLAGS) {
                    if (local.isSet(flag) != remote.isSet(flag)) {
                        local.setFlag(flag, remote.isSet(flag));
                    }
                }
            }
            if (!gone.isEmpty()) {
                localFolder.destroyMessages(gone.toArray(new LocalMessage[gone.size()]));
                for (LocalMessage message : gone) {
                    for (MessagingListener l : all) {
                        l.messageDeleted(account, folder, message);
                    }
                }
            }
            int window = Math.max(DISPLAY_COUNT, synced) + (more ? DISPLAY_COUNT : 0);
            int downloaded = 0;
            int unread = 0;
            int notified = 0;
            LocalMessage newest = null;
            for (int i = remoteMessages.size() - 1; i >= 0 && i >= remoteMessages.size() - window; i--) {
                MailMessage remote = remoteMessages.get(i);
                // a stored message, or the mark a local delete leaves on POP3
                if (remote.isSet(Flag.DELETED) || localFolder.getMessage(remote.getUid()) != null) {
                    continue;
                }
                LocalMessage stored = download(remoteFolder, localFolder, remote, remote.getSize() > MAX_AUTO_DOWNLOAD_SIZE);
                downloaded++;
                if (!stored.isSet(Flag.SEEN)) {
                    unread++;
                    Address[] from = stored.getFrom();
                    if ((account.isNotifySelfNewMail() || !account.isAnIdentity(from.length > 0 ? from[0] : null))
                            && notified++ == 0) {
                        newest = stored;
                    }
                }
                // the listeners of now: one added while this sync runs (a registration) hears of its mail
                for (MessagingListener l : getListeners(listener)) {
                    l.synchronizeMailboxNewMessage(account, folder, stored);
                }
                broadcast(MessageIntents.ACTION_EMAIL_RECEIVED, account, folder, stored);
            }
            if (more) {
                account.moreMessageCount += downloaded;
            } else {
                account.newMessageCount += unread;
            }
            if (!more && newest != null && account.isNotifyNewMail() && account.getAlarmFolders().contains(folder)) {
                notifyNewMail(account, newest, notified);
            }
            notifyFolderStatus(account, localFolder);
            for (MessagingListener l : all) {
                l.synchronizeMailboxFinished(account, folder, remoteMessages.size(), downloaded);
            }
        } catch (MessagingException e) {
            Logger.e("secmail", "Unable to synchronize " + folder, e);
            for (MessagingListener l : all) {
                l.synchronizeMailboxFailed(account, folder, e.getMessage());
            }
        } finally {
            if (remoteFolder != null) {
                remoteFolder.close();
            }
        }
    }

    /**
     * Posts the account's new-mail notification: the sender and subject of the newest, the count,
     * the sender's avatar as its picture when the alarm screen says so, the account's ring and
     * vibration but in the quiet night (22:00 to 8:00, main_setup_alarm_disturb_time); tapping
     * opens the account's conversation list.
     */
    private void notifyNewMail(Account account, LocalMessage newest, int count) {
        Address[] from = newest.getFrom();
        final Notification.Builder builder = new Notification.Builder(application).setSmallIcon(R.drawable.icon)
                .setContentTitle(Address.toDisplayText(from, ContactsHelper.getInstance(application)))
                .setContentText(newest.getSubject())
                .setSubText(application.getString(R.string.notification_new_messages_title, count))
                .setAutoCancel(true).setContentIntent(PendingIntent.getActivity(application,
                        account.getAccountNumber(), new Intent(application, ConversationListActivity.class)
                                .putExtra(ConversationListActivity.DEFAULT_ACCOUNT_EXTRA, account.getUuid()),
                        PendingIntent.FLAG_UPDATE_CURRENT));
        if (Secmail.isNotificationAvatar()) {
            new ContactAvatarLoader(application).load(from.length > 0 ? from[0] : null,
                    (contact, avatar) -> builder.setLargeIcon(avatar));
        }
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        boolean quiet = Secmail.isQuietNight() && (hour >= 22 || hour < 8);
        Account.NotificationSetting setting = account.getNotificationSetting();
        if (setting.isRing() && !quiet) {
            builder.setSound(Uri.parse(setting.getRingtone()));
        }
        if (setting.isVibrate() && !quiet) {
            VibrationSettings vibration = new VibrationSettings();
            vibration.setPatternType(setting.getVibratePattern());
            vibration.setRepeatCount(setting.getVibrateTimes());
            builder.setVibrate(vibration.getVibratePattern());
        }
        ((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(account.getAccountNumber(), builder.build());
    }

    /**
     * Stores a message of the server here: whole, or with its headers only (and an empty text in
     * place of its body) until it is opened.
     */
    private static LocalMessage download(Folder remoteFolder, LocalFolder localFolder, MailMessage remote,
            boolean headersOnly) throws MessagingException {
        FetchProfile profile = new FetchProfile();
        profile.add(headersOnly ? FetchItem.ENVELOPE : FetchItem.BODY);
        remoteFolder.fetch(new MailMessage[] {remote}, profile, null);
        // S/MIME (or, in IBC mode, IBC) protected mails; they are opened when viewed
        String mimeType = remote.getMimeType();
        if ("application/pkcs7-mime".equals(mimeType) || "application/x-pkcs7-mime".equals(mimeType)) {
            if ("signed-data".equalsIgnoreCase(MessageConverter.getHeaderParameter(
                    MessageConverter.unfold(remote.getContentType()), "smime-type"))) {
                remote.setFlag(Flag.X_SMIME_SIGNED, true);
            } else {
                remote.setFlag(Flag.X_SMIME_ENCRYPTED, true);
                remote.setFlag(Flag.X_IBC_OLYM, "ibc".equals(Secmail.getCryptoMode()));
            }
        } else if ("multipart/signed".equals(mimeType)) {
            remote.setFlag(Flag.X_SMIME_SIGNED, true);
        }
        if (headersOnly) {
            remote.setBody(new TextBody(""));
        }
        remote.setFlag(Flag.X_DOWNLOADED_PARTIAL, headersOnly);
        remote.setFlag(Flag.X_DOWNLOADED_FULL, !headersOnly);
        // mails that validate an IBC identity or an S/MIME certificate
        if (remote.getHeader("X-IBC-REGGUID") != null || remote.getHeader("X-IBC-FORGETGUID") != null) {
            remote.setFlag(Flag.X_IBC_VALIDATE, true);
        }
        if (remote.getHeader("X-WoSign-validateEmailCode") != null) {
            remote.setFlag(Flag.X_SMIME_VALIDATE, true);
        }
        return localFolder.appendMessages(new MailMessage[] {remote})[0];
    }

    /**
     * Downloads the whole message unless it is here whole already; the local flags stay. The
     * listener hears the progress (reportProgress: the size, then -1) and may stop it
     * (isProgressStoped: "DownLoadStoped").
     */
    private void downloadFull(Account account, String folder, String uid, MessagingListener listener)
            throws MessagingException {
        LocalFolder localFolder = account.getLocalStore().getFolder(folder);
        LocalMessage local = localFolder.getMessage(uid);
        if (local != null && local.isSet(Flag.X_DOWNLOADED_FULL)) {
            return;
        }
        Folder remoteFolder = account.getAccountInfoLoader().getFolder(folder);
        try {
            MailMessage remote = remoteFolder.getMessage(uid);
            if (remote == null) {
                throw new MessagingException("Message " + uid + " is not on the server");
            }
            if (local != null) {
                for (Flag flag : Flag.values()) {
                    remote.setFlag(flag, local.isSet(flag));
                }
            }
            int size = remote.getSize();
            if (listener != null && listener.isProgressStoped()) {
                throw new MessagingException("DownLoadStoped");
            }
            download(remoteFolder, localFolder, remote, false);
            if (listener != null) {
                listener.reportProgress(size);
                listener.reportProgress(-1);
            }
        } finally {
            remoteFolder.close();
        }
    }

    /**
     * Makes the content of an attachment available; one not stored yet comes from the whole
     * message on the server. progress is told too (reportProgress, isProgressStoped).
     */
    public void loadAttachment(final Account account, final MailMessage message, final LocalBodyPart part,
            final Object tag, final MessagingListener listener, String fileName) {
        putBackground(new Runnable() {
            @Override
            public void run() {
                loadAttachmentSynchronous(account, message, part, tag, getListeners(listener), listener);
            }
        });
    }

    public void loadAttachmentWithReference(final Account account, final MailMessage message, final LocalBodyPart part,
            final Object tag, final MessagingListener listener, final MessagingListener progress, String fileName,
            MessageReference reference) {
        putBackground(new Runnable() {
            @Override
            public void run() {
                Set<MessagingListener> all = getListeners(listener);
                if (progress != null) {
                    all.add(progress);
                }
                loadAttachmentSynchronous(account, message, part, tag, all, progress != null ? progress : listener);
            }
        });
    }

    private void loadAttachmentSynchronous(Account account, MailMessage message, LocalBodyPart part, Object tag,
            Set<MessagingListener> all, MessagingListener progress) {
        for (MessagingListener l : all) {
            l.loadAttachmentStarted(account, message, part, tag, true);
        }
        Folder remoteFolder = null;
        try {
            if (part.getStoredContent() == null) {
                String folder = message.getFolder().getName();
                remoteFolder = account.getAccountInfoLoader().getFolder(folder);
                MailMessage remote = remoteFolder.getMessage(message.getUid());
                if (remote == null) {
                    throw new MessagingException("Message " + message.getUid() + " is not on the server");
                }
                FetchProfile profile = new FetchProfile();
                profile.add(FetchItem.BODY);
                remoteFolder.fetch(new MailMessage[] {remote}, profile, null);
                if (progress != null && progress.isProgressStoped()) {
                    throw new MessagingException("DownLoadStoped");
                }
                // the attachments of the stored message are those of the whole one, in order
                LocalMessage local = account.getLocalStore().getFolder(folder).getMessage(message.getUid());
                FetchProfile body = new FetchProfile();
                body.add(FetchItem.BODY);
                local.getFolder().fetch(new MailMessage[] {local}, body, null);
                List<LocalBodyPart> stored = new ArrayList<LocalBodyPart>();
                List<Part> whole = new ArrayList<Part>();
                MessageConverter.collectLocalParts(local.getBody(), stored);
                LocalFolder.collectAttachments(remote, whole);
                int index = -1;
                for (int i = 0; i < stored.size(); i++) {
                    if (stored.get(i).getAttachmentId() == part.getAttachmentId()) {
                        index = i;
                    }
                }
                if (index < 0 || index >= whole.size() || whole.get(index).getBody() == null) {
                    throw new MessagingException("The attachment is not in the message on the server");
                }
                File file = account.getLocalStore().getAttachmentFile(part.getAttachmentId());
                InputStream in = whole.get(index).getBody().getInputStream();
                try {
                    FileUtils.copyInputStreamToFile(in, file);
                } finally {
                    IOUtils.closeQuietly(in);
                }
                if (progress != null) {
                    progress.reportProgress(file.length());
                }
            }
            if (progress != null) {
                progress.reportProgress(-1);
            }
            for (MessagingListener l : all) {
                l.loadAttachmentFinished(account, message, part, tag);
            }
        } catch (MessagingException | IOException e) {
            Logger.e("secmail", "Unable to load the attachment", e);
            for (MessagingListener l : all) {
                l.loadAttachmentFailed(account, message, part, tag, e.getMessage());
            }
        } finally {
            if (remoteFolder != null) {
                remoteFolder.close();
            }
        }
    }

    /**
     * Sends the messages of the outbox; each sent one goes to the sent folder, and from there to
     * the server's. Those that fail stay in the outbox.
     */
    public void sendPendingMessages(final Account account, final MessagingListener listener) {
        putBackground(new Runnable() {
            @Override
            public void run() {
                sendPendingMessagesSynchronous(account, listener);
            }
        });
    }

    private void sendPendingMessagesSynchronous(Account account, MessagingListener listener) {
        OutgoingTransport transport = null;
        try {
            LocalStore store = account.getLocalStore();
            LocalFolder outbox = store.getFolder(account.getOutboxFolderName());
            for (LocalMessage message : outbox.getMessages()) {
                MimeMessage raw = readStored(outbox, message);
                try {
                    if (transport == null) {
                        transport = OutgoingTransport.getInstance(account);
                    }
                    transport.sendMessage(raw);
                } catch (MessagingException e) {
                    Logger.e("secmail", "Unable to send " + message.getUid(), e);
                    continue;
                }
                outbox.destroyMessages(new LocalMessage[] {message});
                raw.setFlag(Flag.SEEN, true);
                LocalFolder sent = store.getFolder(account.getSentFolderName());
                LocalMessage copy = sent.appendMessages(new MailMessage[] {raw})[0];
                store.addPendingCommand("append", sent.getName(), copy.getUid());
                notifyFolderStatus(account, sent);
            }
            processPendingCommands(account);
        } catch (MessagingException e) {
            Logger.e("secmail", "Unable to send the outbox", e);
        } finally {
            if (transport != null) {
                transport.close();
            }
        }
        for (MessagingListener l : getListeners(listener)) {
            l.sendPendingMessagesCompleted(account);
        }
    }

    /**
     * The message as it was stored (received or composed), without the local store's additions.
     */
    private static MimeMessage readStored(LocalFolder folder, LocalMessage message) throws MessagingException {
        MimeMessage raw;
        try {
            raw = parseFile(new File(folder.getMessageFilePath(message.getUid())));
        } catch (IOException e) {
            throw new MessagingException("Unable to read message " + message.getUid(), e);
        }
        raw.setInternalDate(message.getInternalDate());
        for (Flag flag : message.getFlags()) {
            raw.setFlag(flag, true);
        }
        return raw;
    }

    private void processPendingCommandsInBackground(final Account account) {
        putBackground(new Runnable() {
            @Override
            public void run() {
                processPendingCommandsQuietly(account);
            }
        });
    }

    private void processPendingCommandsQuietly(Account account) {
        try {
            processPendingCommands(account);
        } catch (MessagingException e) {
            Logger.e("secmail", "The server is not reachable; its changes wait", e);
        }
    }

    /**
     * Does on the server what was done here (LocalStore's pending commands), in order. Without a
     * connection the rest waits for the next time; a command the server refuses is dropped.
     */
    private void processPendingCommands(Account account) throws MessagingException {
        if (account.getStoreUri() == null) {
            return;
        }
        LocalStore store = account.getLocalStore();
        for (LocalStore.PendingCommand command : store.getPendingCommands()) {
            try {
                if ("setFlag".equals(command.command)) {
                    processSetFlag(account, command.arguments);
                } else if ("move".equals(command.command)) {
                    processMove(account, command.arguments);
                } else if ("delete".equals(command.command)) {
                    processDelete(account, command.arguments);
                } else if ("append".equals(command.command)) {
                    processAppend(account, command.arguments);
                }
            } catch (NetworkException | AuthenticationException | CertVerifyException e) {
                throw e;
            } catch (MessagingException e) {
                Logger.e("secmail", "The server refused " + command.command + "; dropped", e);
            }
            store.removePendingCommand(command.id);
        }
    }

    /**
     * Messages on the server known by these uids (local uids left out).
     */
    private static MailMessage[] onServer(Folder folder, List<String> uids) {
        List<MailMessage> messages = new ArrayList<MailMessage>();
        for (String uid : uids) {
            if (!uid.startsWith(LocalStore.LOCAL_UID_PREFIX)) {
                messages.add(new RemoteMessage(uid, folder));
            }
        }
        return messages.toArray(new MailMessage[messages.size()]);
    }

    /**
     * [folder, flag, true|false, uid...]
     */
    private void processSetFlag(Account account, String[] arguments) throws MessagingException {
        Folder remote = account.getAccountInfoLoader().getFolder(arguments[0]);
        try {
            MailMessage[] messages = onServer(remote, Arrays.asList(arguments).subList(3, arguments.length));
            if (messages.length > 0 && remote.exists()) {
                remote.setFlags(messages, new Flag[] {Flag.valueOf(arguments[1])}, Boolean.parseBoolean(arguments[2]));
            }
        } finally {
            remote.close();
        }
    }

    /**
     * [src, dest, oldUid, newUid, ...]: the server moves its copies and tells their new uids. A
     * POP3 server cannot move: its copy stays, a deleted mark in the source keeps the next sync
     * from bringing it back, and with "delete on the server" a move to the trash deletes it there.
     */
    private void processMove(Account account, String[] arguments) throws MessagingException {
        AccountInfoLoader store = account.getAccountInfoLoader();
        LocalStore localStore = account.getLocalStore();
        List<String> oldUids = new ArrayList<String>();
        List<String> newUids = new ArrayList<String>();
        for (int i = 2; i + 1 < arguments.length; i += 2) {
            if (!arguments[i].startsWith(LocalStore.LOCAL_UID_PREFIX)) {
                oldUids.add(arguments[i]);
                newUids.add(arguments[i + 1]);
            }
        }
        if (oldUids.isEmpty()) {
            return;
        }
        Folder source = store.getFolder(arguments[0]);
        try {
            MailMessage[] messages = onServer(source, oldUids);
            if (store.supportsMoveMessages()) {
                String[] serverUids = source.moveMessages(messages, store.getFolder(arguments[1]));
                LocalFolder destination = localStore.getFolder(arguments[1]);
                for (int i = 0; i < serverUids.length; i++) {
                    changeUid(account, destination, newUids.get(i), serverUids[i]);
                }
                return;
            }
            LocalFolder localSource = localStore.getFolder(arguments[0]);
            for (String uid : oldUids) {
                MimeMessage mark = new MimeMessage();
                mark.setUid(uid);
                mark.setBody(new TextBody(""));
                mark.setFlag(Flag.DELETED, true);
                localSource.appendMessages(new MailMessage[] {mark});
            }
            if (account.getDeletePolicy() == DELETE_POLICY_ON_DELETE && arguments[1].equals(account.getTrashFolderName())) {
                source.setFlags(messages, new Flag[] {Flag.DELETED}, true);
                source.expunge();
            }
        } finally {
            source.close();
        }
    }

    /**
     * [folder, uid...]: deleted for good here, so on the server too (for POP3 only with "delete
     * on the server").
     */
    private void processDelete(Account account, String[] arguments) throws MessagingException {
        if (isPop3(account) && account.getDeletePolicy() != DELETE_POLICY_ON_DELETE) {
            return;
        }
        Folder remote = account.getAccountInfoLoader().getFolder(arguments[0]);
        try {
            MailMessage[] messages = onServer(remote, Arrays.asList(arguments).subList(1, arguments.length));
            if (messages.length > 0 && remote.exists()) {
                remote.setFlags(messages, new Flag[] {Flag.DELETED}, true);
                remote.expunge();
            }
        } finally {
            remote.close();
        }
    }

    /**
     * [folder, uid]: a draft or a sent message goes to the server's folder; a draft saved again
     * replaces its copy there.
     */
    private void processAppend(Account account, String[] arguments) throws MessagingException {
        LocalFolder local = account.getLocalStore().getFolder(arguments[0]);
        LocalMessage message = local.getMessage(arguments[1]);
        if (message == null) {
            return;
        }
        Folder remote = account.getAccountInfoLoader().getFolder(arguments[0]);
        try {
            if (isMoveCapable(message)) {
                remote.setFlags(onServer(remote, Arrays.asList(message.getUid())), new Flag[] {Flag.DELETED}, true);
                remote.expunge();
            }
            MailMessage[] appended = remote.appendMessages(new MailMessage[] {readStored(local, message)});
            changeUid(account, local, message.getUid(), appended[0].getUid());
        } finally {
            remote.close();
        }
    }

    /**
     * Gives the stored message the server's uid; when the server did not tell it, the stored
     * copy goes and the next sync brings the server's.
     */
    private void changeUid(Account account, LocalFolder folder, String localUid, String serverUid)
            throws MessagingException {
        LocalMessage message = folder.getMessage(localUid);
        if (message == null) {
            return;
        }
        if (serverUid == null) {
            folder.destroyMessages(new LocalMessage[] {message});
            return;
        }
        folder.changeUid(message, serverUid);
        for (MessagingListener l : getListeners(null)) {
            l.messageUidChanged(account, folder.getName(), localUid, serverUid);
        }
    }
}
