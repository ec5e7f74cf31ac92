package net.renrira.secmail.controller;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.renrira.secmail.Account;
import net.renrira.secmail.MessageIntents;
import net.renrira.secmail.helper.Logger;
import net.renrira.secmail.mail.FetchItem;
import net.renrira.secmail.mail.FetchProfile;
import net.renrira.secmail.provider.ContactsProvider;
import net.renrira.secmail.settings.check.LocalFolder;
import net.renrira.secmail.settings.check.LocalMessage;
import net.renrira.secmail.settings.check.LocalStore;
import net.renrira.secmail.store.AccountInfoLoader;
import net.renrira.secmail.store.Address;
import net.renrira.secmail.store.Flag;
import net.renrira.secmail.store.Folder;
import net.renrira.secmail.store.MailMessage;
import net.renrira.secmail.store.MessagingException;
import net.renrira.secmail.store.RecipientType;
import net.renrira.secmail.store.mime.MimeMessage;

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
    /**
     * The number of the account whose list is shown; its new mail is not notified.
     */
    private volatile String activeAccount;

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
        activeAccount = accountNumber;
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
                for (MessagingListener l : all) {
                    l.listFoldersStarted(account);
                }
                try {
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
                } catch (MessagingException e) {
                    for (MessagingListener l : all) {
                        l.loadMessageForViewFailed(account, folder, uid, e);
                    }
                }
            }
        });
    }

    /**
     * Sets a flag on the messages with these database ids.
     */
    public void setFlag(final Account account, final List<Long> ids, final Flag flag, final boolean value) {
        putBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    LocalStore store = account.getLocalStore();
                    List<LocalMessage> messages = new ArrayList<LocalMessage>();
                    for (long id : ids) {
                        LocalMessage message = store.getMessage(id);
                        if (message != null) {
                            messages.add(message);
                        }
                    }
                    setFlagLocal(account, messages, flag, value);
                } catch (MessagingException e) {
                    Logger.e("secmail", "setFlag failed", e);
                }
            }
        });
    }

    /**
     * Sets a flag on every message of the threads of these messages.
     */
    public void setFlagForThreads(final Account account, final List<Long> ids, final Flag flag, final boolean value) {
        putBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    LocalStore store = account.getLocalStore();
                    List<LocalMessage> messages = new ArrayList<LocalMessage>();
                    for (long id : ids) {
                        messages.addAll(store.getThreadMessages(id));
                    }
                    setFlagLocal(account, messages, flag, value);
                } catch (MessagingException e) {
                    Logger.e("secmail", "setFlagForThreads failed", e);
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
        return stored;
    }

    public void deleteDraft(Account account, long id) throws MessagingException {
        LocalStore store = account.getLocalStore();
        LocalMessage draft = store.getMessage(id);
        if (draft != null) {
            draft.getFolder().destroyMessages(new LocalMessage[] {draft});
            store.addPendingCommand("delete", draft.getFolder().getName(), draft.getUid());
        }
    }

    /**
     * Puts the message in the outbox, where the remote part sends it from.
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
     * Forgets the stores kept open for the account.
     */
    public void releaseAccount(Account account) {
        AccountInfoLoader.resetStores(account);
    }
}
