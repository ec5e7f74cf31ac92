package net.renrira.secmail.settings.check;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jakarta.mail.Message;
import jakarta.mail.UIDFolder;

import org.eclipse.angus.mail.pop3.POP3Folder;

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
 * The POP3 server of an account (store URIs pop3://, pop3+ssl+://, pop3+tls+://
 * user:password@host[:port]), spoken through Jakarta Mail. POP3 has one folder, the inbox; its
 * messages are known by their UIDL and have no flags on the server, only deletion.
 */
public class Pop3Store extends AccountInfoLoader {
    private final AccountInfo info;

    public Pop3Store(Account account) {
        super(account);
        info = decodeUri(account.getStoreUri());
    }

    public static String createUri(AccountInfo info) {
        return MailSession.createUri(info, "pop3");
    }

    public static AccountInfo decodeUri(String uri) {
        return MailSession.decodeUri(uri, "POP3", "pop3", 110, 995, 110);
    }

    @Override
    public Pop3Folder getFolder(String name) {
        return new Pop3Folder(name);
    }

    @Override
    public List<Folder> getFolders(boolean forceRefresh) {
        return Collections.<Folder>singletonList(getFolder(account.getInboxFolderName()));
    }

    /**
     * Each open folder holds its own connection; the store has none.
     */
    @Override
    public void connect() {
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void checkSettings() throws MessagingException {
        MailSession.checkStore("pop3", info);
    }

    MessagingException translate(Exception e) {
        return MailSession.translate(e, "pop3", info);
    }

    /**
     * The inbox on the POP3 server; a session lasts from open (done on first use) to close, and
     * messages marked deleted go at expunge.
     */
    public class Pop3Folder extends Folder {
        private final String name;
        private jakarta.mail.Store store;
        private POP3Folder folder;
        private Map<String, Message> byUid;

        Pop3Folder(String name) {
            super(Pop3Store.this.account);
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean exists() {
            return name.equalsIgnoreCase(account.getInboxFolderName());
        }

        @Override
        public synchronized void open(int mode) throws MessagingException {
            if (folder != null && folder.isOpen()) {
                return;
            }
            if (!exists()) {
                throw new MessagingException("POP3 has no folder " + name);
            }
            try {
                store = MailSession.getSession("pop3", info).getStore(MailSession.protocol("pop3", info));
                store.connect(info.host, info.port, info.username, info.password);
                POP3Folder f = (POP3Folder) store.getFolder("INBOX");
                f.open(jakarta.mail.Folder.READ_WRITE);
                folder = f;
                byUid = null;
            } catch (jakarta.mail.MessagingException e) {
                close();
                throw translate(e);
            }
        }

        /**
         * Ends the session; deletions not yet expunged are dropped.
         */
        @Override
        public synchronized void close() {
            end(false);
        }

        private void end(boolean expunge) {
            try {
                if (folder != null && folder.isOpen()) {
                    folder.close(expunge);
                }
                if (store != null) {
                    store.close();
                }
            } catch (jakarta.mail.MessagingException ignored) {
                // closed either way
            }
            folder = null;
            store = null;
            byUid = null;
        }

        private POP3Folder opened() throws MessagingException {
            open(OPEN_MODE_RW);
            return folder;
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
                POP3Folder f = opened();
                Message[] messages = f.getMessages(start, end);
                jakarta.mail.FetchProfile profile = new jakarta.mail.FetchProfile();
                profile.add(UIDFolder.FetchProfileItem.UID);
                profile.add(jakarta.mail.FetchProfile.Item.SIZE);
                f.fetch(messages, profile);
                for (Message message : messages) {
                    RemoteMessage remote = new RemoteMessage(f.getUID(message), this);
                    remote.setSize(message.getSize());
                    result.add(remote);
                }
            } catch (jakarta.mail.MessagingException e) {
                throw translate(e);
            }
            return result;
        }

        private Message find(String uid) throws MessagingException, jakarta.mail.MessagingException {
            POP3Folder f = opened();
            if (byUid == null) {
                Message[] messages = f.getMessages();
                jakarta.mail.FetchProfile profile = new jakarta.mail.FetchProfile();
                profile.add(UIDFolder.FetchProfileItem.UID);
                f.fetch(messages, profile);
                byUid = new HashMap<String, Message>();
                for (Message message : messages) {
                    byUid.put(f.getUID(message), message);
                }
            }
            return byUid.get(uid);
        }

        @Override
        public RemoteMessage getMessage(String uid) throws MessagingException {
            try {
                return find(uid) == null ? null : new RemoteMessage(uid, this);
            } catch (jakarta.mail.MessagingException e) {
                throw translate(e);
            }
        }

        @Override
        public void fetch(MailMessage[] messages, FetchProfile profile, MessagingListener listener)
                throws MessagingException {
            try {
                for (MailMessage message : messages) {
                    Message m = find(message.getUid());
                    if (m != null) {
                        MailSession.fetch(m, message, profile);
                    }
                }
            } catch (jakarta.mail.MessagingException e) {
                throw translate(e);
            }
        }

        /**
         * Only DELETED means something to a POP3 server.
         */
        @Override
        public void setFlags(MailMessage[] messages, Flag[] flags, boolean value) throws MessagingException {
            for (Flag flag : flags) {
                if (flag != Flag.DELETED) {
                    continue;
                }
                try {
                    for (MailMessage message : messages) {
                        Message m = find(message.getUid());
                        if (m != null) {
                            m.setFlag(jakarta.mail.Flags.Flag.DELETED, value);
                            message.setFlag(Flag.DELETED, value);
                        }
                    }
                } catch (jakarta.mail.MessagingException e) {
                    throw translate(e);
                }
            }
        }

        /**
         * Deletes the marked messages by ending the session (POP3 deletes at QUIT).
         */
        @Override
        public synchronized void expunge() {
            end(true);
        }
    }
}
