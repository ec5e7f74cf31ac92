package net.renrira.secmail.settings.check;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jakarta.mail.Flags;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.UIDFolder;

import org.eclipse.angus.mail.imap.AppendUID;
import org.eclipse.angus.mail.imap.IMAPFolder;
import org.eclipse.angus.mail.imap.IMAPStore;

import net.renrira.secmail.Account;
import net.renrira.secmail.controller.MessagingListener;
import net.renrira.secmail.mail.FetchProfile;
import net.renrira.secmail.store.AccountInfo;
import net.renrira.secmail.store.AccountInfoLoader;
import net.renrira.secmail.store.Flag;
import net.renrira.secmail.store.Folder;
import net.renrira.secmail.store.MailMessage;
import net.renrira.secmail.store.MailSession;
import net.renrira.secmail.store.MessagingException;

/**
 * The IMAP server of an account (store URIs imap://, imap+ssl+://, imap+tls+://
 * user:password@host[:port]), spoken through Jakarta Mail. One logged-in connection lists the
 * folders; each open folder has a connection of its own.
 */
public class ImapStore extends AccountInfoLoader {
    private static final String FORWARDED = "$Forwarded";

    private final AccountInfo info;
    private Session session;
    private IMAPStore store;

    public ImapStore(Account account) {
        super(account);
        info = decodeUri(account.getStoreUri());
    }

    public static String createUri(AccountInfo info) {
        return MailSession.createUri(info, "imap");
    }

    public static AccountInfo decodeUri(String uri) {
        return MailSession.decodeUri(uri, "IMAP", "imap", 143, 993, 143);
    }

    @Override
    public boolean supportsMoveMessages() {
        return true;
    }

    @Override
    public ImapFolder getFolder(String name) {
        return new ImapFolder(name);
    }

    /**
     * The folders on the server that can hold mail.
     */
    @Override
    public List<Folder> getFolders(boolean forceRefresh) throws MessagingException {
        List<Folder> folders = new ArrayList<Folder>();
        try {
            for (jakarta.mail.Folder folder : connected().getDefaultFolder().list("*")) {
                if ((folder.getType() & jakarta.mail.Folder.HOLDS_MESSAGES) != 0) {
                    folders.add(new ImapFolder(folder.getFullName()));
                }
            }
        } catch (jakarta.mail.MessagingException e) {
            throw translate(e);
        }
        return folders;
    }

    @Override
    public void connect() throws MessagingException {
        connected();
    }

    @Override
    public synchronized void disconnect() {
        if (store != null) {
            try {
                store.close();
            } catch (jakarta.mail.MessagingException ignored) {
                // the connection is gone either way
            }
            store = null;
        }
    }

    /**
     * Logs in on a new connection and looks for the inbox.
     */
    @Override
    public void checkSettings() throws MessagingException {
        MailSession.checkStore("imap", info);
    }

    synchronized IMAPStore connected() throws MessagingException {
        if (store == null || !store.isConnected()) {
            session = MailSession.getSession("imap", info);
            try {
                IMAPStore s = (IMAPStore) session.getStore(MailSession.protocol("imap", info));
                s.connect(info.host, info.port, info.username, info.password);
                store = s;
            } catch (jakarta.mail.MessagingException e) {
                throw translate(e);
            }
        }
        return store;
    }

    MessagingException translate(Exception e) {
        return MailSession.translate(e, "imap", info);
    }

    static Flags toFlags(Flag[] flags) {
        Flags result = new Flags();
        for (Flag flag : flags) {
            switch (flag) {
                case SEEN:
                    result.add(Flags.Flag.SEEN);
                    break;
                case ANSWERED:
                    result.add(Flags.Flag.ANSWERED);
                    break;
                case FLAGGED:
                    result.add(Flags.Flag.FLAGGED);
                    break;
                case DELETED:
                    result.add(Flags.Flag.DELETED);
                    break;
                case FORWARDED:
                    result.add(FORWARDED);
                    break;
                default:
                    // the X_ flags are this app's own
            }
        }
        return result;
    }

    /**
     * The message as the server's bytes, for appending.
     */
    jakarta.mail.internet.MimeMessage toServerMessage(MailMessage message) throws MessagingException {
        try {
            jakarta.mail.internet.MimeMessage result = new jakarta.mail.internet.MimeMessage(session,
                    new ByteArrayInputStream(MailSession.toBytes(message)));
            result.setFlags(toFlags(message.getFlags()), true);
            return result;
        } catch (jakarta.mail.MessagingException e) {
            throw translate(e);
        }
    }

    /**
     * One folder on the IMAP server. It opens itself (read-write) when an operation needs it.
     */
    public class ImapFolder extends Folder {
        private final String name;
        private IMAPFolder folder;
        private int mode;

        ImapFolder(String name) {
            super(ImapStore.this.account);
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public synchronized void open(int mode) throws MessagingException {
            if (folder != null && folder.isOpen() && (this.mode == mode || mode == OPEN_MODE_RO)) {
                return;
            }
            close();
            try {
                IMAPFolder f = (IMAPFolder) connected().getFolder(name);
                f.open(mode == OPEN_MODE_RW ? jakarta.mail.Folder.READ_WRITE : jakarta.mail.Folder.READ_ONLY);
                folder = f;
                this.mode = mode;
            } catch (jakarta.mail.MessagingException e) {
                throw translate(e);
            }
        }

        @Override
        public synchronized void close() {
            if (folder != null && folder.isOpen()) {
                try {
                    folder.close(false);
                } catch (jakarta.mail.MessagingException ignored) {
                    // closed either way
                }
            }
            folder = null;
        }

        private IMAPFolder opened() throws MessagingException {
            open(OPEN_MODE_RW);
            return folder;
        }

        @Override
        public boolean exists() throws MessagingException {
            try {
                return connected().getFolder(name).exists();
            } catch (jakarta.mail.MessagingException e) {
                throw translate(e);
            }
        }

        @Override
        public int getMessageCount() throws MessagingException {
            try {
                return opened().getMessageCount();
            } catch (jakarta.mail.MessagingException e) {
                throw translate(e);
            }
        }

        @Override
        public List<RemoteMessage> getMessages(int start, int end) throws MessagingException {
            List<RemoteMessage> result = new ArrayList<RemoteMessage>();
            if (end < start) {
                return result;
            }
            try {
                IMAPFolder f = opened();
                Message[] messages = f.getMessages(start, end);
                jakarta.mail.FetchProfile profile = new jakarta.mail.FetchProfile();
                profile.add(UIDFolder.FetchProfileItem.UID);
                profile.add(jakarta.mail.FetchProfile.Item.FLAGS);
                profile.add(IMAPFolder.FetchProfileItem.INTERNALDATE);
                profile.add(jakarta.mail.FetchProfile.Item.SIZE);
                f.fetch(messages, profile);
                for (Message message : messages) {
                    result.add(toMessage(f, message));
                }
            } catch (jakarta.mail.MessagingException e) {
                throw translate(e);
            }
            return result;
        }

        @Override
        public RemoteMessage getMessage(String uid) throws MessagingException {
            try {
                IMAPFolder f = opened();
                Message message = find(f, uid);
                return message == null ? null : toMessage(f, message);
            } catch (jakarta.mail.MessagingException e) {
                throw translate(e);
            }
        }

        private RemoteMessage toMessage(IMAPFolder f, Message message) throws jakarta.mail.MessagingException,
                MessagingException {
            RemoteMessage result = new RemoteMessage(String.valueOf(f.getUID(message)), this);
            result.setInternalDate(message.getReceivedDate());
            result.setSize(message.getSize());
            Flags flags = message.getFlags();
            result.setFlag(Flag.SEEN, flags.contains(Flags.Flag.SEEN));
            result.setFlag(Flag.ANSWERED, flags.contains(Flags.Flag.ANSWERED));
            result.setFlag(Flag.FLAGGED, flags.contains(Flags.Flag.FLAGGED));
            result.setFlag(Flag.DELETED, flags.contains(Flags.Flag.DELETED));
            result.setFlag(Flag.FORWARDED, flags.contains(FORWARDED));
            return result;
        }

        private Message find(IMAPFolder f, String uid) throws jakarta.mail.MessagingException {
            Message message;
            try {
                message = f.getMessageByUID(Long.parseLong(uid));
            } catch (NumberFormatException e) {
                // a local uid: the message is not on the server
                return null;
            }
            return message == null || message.isExpunged() ? null : message;
        }

        /**
         * The server's messages for these, in the same order; those not on the server are left out
         * of both lists.
         */
        private Message[] find(IMAPFolder f, MailMessage[] messages, List<MailMessage> found)
                throws jakarta.mail.MessagingException {
            List<Message> result = new ArrayList<Message>();
            for (MailMessage message : messages) {
                Message m = find(f, message.getUid());
                if (m != null) {
                    result.add(m);
                    found.add(message);
                }
            }
            return result.toArray(new Message[result.size()]);
        }

        @Override
        public void fetch(MailMessage[] messages, FetchProfile profile, MessagingListener listener)
                throws MessagingException {
            try {
                IMAPFolder f = opened();
                for (MailMessage message : messages) {
                    Message m = find(f, message.getUid());
                    if (m != null) {
                        MailSession.fetch(m, message, profile);
                    }
                }
            } catch (jakarta.mail.MessagingException e) {
                throw translate(e);
            }
        }

        @Override
        public void setFlags(MailMessage[] messages, Flag[] flags, boolean value) throws MessagingException {
            Flags serverFlags = toFlags(flags);
            try {
                IMAPFolder f = opened();
                List<MailMessage> found = new ArrayList<MailMessage>();
                Message[] serverMessages = find(f, messages, found);
                if (serverMessages.length > 0 && (serverFlags.getSystemFlags().length > 0
                        || serverFlags.getUserFlags().length > 0)) {
                    f.setFlags(serverMessages, serverFlags, value);
                }
                for (MailMessage message : found) {
                    for (Flag flag : flags) {
                        message.setFlag(flag, value);
                    }
                }
            } catch (jakarta.mail.MessagingException e) {
                throw translate(e);
            }
        }

        @Override
        public RemoteMessage[] appendMessages(MailMessage[] messages) throws MessagingException {
            RemoteMessage[] stored = new RemoteMessage[messages.length];
            try {
                IMAPFolder f = (IMAPFolder) connected().getFolder(name);
                if (!f.exists()) {
                    f.create(jakarta.mail.Folder.HOLDS_MESSAGES);
                }
                for (int i = 0; i < messages.length; i++) {
                    AppendUID[] appended = f.appendUIDMessages(new Message[] {toServerMessage(messages[i])});
                    stored[i] = new RemoteMessage(appended != null && appended[0] != null
                            ? String.valueOf(appended[0].uid) : null, this);
                }
            } catch (jakarta.mail.MessagingException e) {
                throw translate(e);
            }
            return stored;
        }

        /**
         * Copies to another folder of the server, then deletes the originals here (with UID
         * EXPUNGE where the server has it, so other deleted mail stays); the new uids in order
         * (null where the server does not tell).
         */
        @Override
        public String[] moveMessages(MailMessage[] messages, Folder destination) throws MessagingException {
            String[] uids = new String[messages.length];
            try {
                IMAPFolder f = opened();
                List<MailMessage> found = new ArrayList<MailMessage>();
                Message[] serverMessages = find(f, messages, found);
                if (serverMessages.length == 0) {
                    return uids;
                }
                IMAPFolder target = (IMAPFolder) connected().getFolder(destination.getName());
                if (!target.exists()) {
                    target.create(jakarta.mail.Folder.HOLDS_MESSAGES);
                }
                AppendUID[] copied = f.copyUIDMessages(serverMessages, target);
                for (int i = 0; copied != null && i < copied.length; i++) {
                    if (copied[i] != null) {
                        uids[Arrays.asList(messages).indexOf(found.get(i))] = String.valueOf(copied[i].uid);
                    }
                }
                f.setFlags(serverMessages, new Flags(Flags.Flag.DELETED), true);
                if (connected().hasCapability("UIDPLUS")) {
                    f.expunge(serverMessages);
                } else {
                    f.expunge();
                }
            } catch (jakarta.mail.MessagingException e) {
                throw translate(e);
            }
            return uids;
        }

        @Override
        public void expunge() throws MessagingException {
            try {
                opened().expunge();
            } catch (jakarta.mail.MessagingException e) {
                throw translate(e);
            }
        }
    }
}
