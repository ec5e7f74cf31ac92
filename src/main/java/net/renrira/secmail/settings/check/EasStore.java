package net.renrira.secmail.settings.check;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.kxml2.wap.WbxmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import net.renrira.secmail.Account;
import net.renrira.secmail.controller.MessagingListener;
import net.renrira.secmail.mail.FetchProfile;
import net.renrira.secmail.store.AccountInfo;
import net.renrira.secmail.store.AccountInfoLoader;
import net.renrira.secmail.store.AuthenticationException;
import net.renrira.secmail.store.CertVerifyException;
import net.renrira.secmail.store.ConnectionSecurity;
import net.renrira.secmail.store.Flag;
import net.renrira.secmail.store.Folder;
import net.renrira.secmail.store.MailSession;
import net.renrira.secmail.store.MailMessage;
import net.renrira.secmail.store.MessagingException;
import net.renrira.secmail.store.NetworkException;
import net.renrira.secmail.store.support.EasConstants;
import net.renrira.secmail.sync.parser.EmailSyncParser;
import net.renrira.secmail.sync.parser.SyncParser;
import net.renrira.secmail.sync.parser.SyncStatusException;

/**
 * An Exchange ActiveSync account, spoken over HTTP with WBXML (protocol 2.5): the server check
 * (OPTIONS and FolderSync), the mail folders (FolderSync), the mail of a folder (Sync, read by
 * EmailSyncParser; MessagingController stores it through the Folder API), read, flagged and
 * deleted marks (Sync) and sending (SendMail).
 * Store URI: eas[+ssl[+]]://user:password@host[:port], written as the other stores' (MailSession).
 */
public class EasStore extends AccountInfoLoader {
    private static final String PATH = "/Microsoft-Server-ActiveSync";
    private static final String WBXML_TYPE = "application/vnd.ms-sync.wbxml";
    /**
     * At most 100 KB of MIME per message in a Sync (MIMETruncation 7); a longer message comes
     * truncated and is fetched whole (8) in the next round.
     */
    private static final String MIME_TRUNCATION = "7";
    private static final String NO_TRUNCATION = "8";
    private static final String WINDOW_SIZE = "50";
    private static final int STATUS_INVALID_SYNC_KEY = 3;

    private final AccountInfo settings;
    /**
     * The mail folders of the server by local name, from the last FolderSync.
     */
    private final Map<String, Collection> collections = new HashMap<String, Collection>();
    private DefaultHttpClient client;

    public EasStore(Account account) {
        super(account);
        settings = decodeUri(account.getStoreUri());
    }

    public static String createUri(AccountInfo server) {
        return MailSession.createUri(server, "eas");
    }

    /**
     * Without a port, 80 is taken for plain HTTP and 443 for HTTPS.
     */
    public static AccountInfo decodeUri(String uri) {
        return MailSession.decodeUri(uri, "EAS", "eas", 80, 443, 443);
    }

    /**
     * Asks the server for its protocol versions, then lists the folders: both need the account's
     * password.
     */
    @Override
    public void checkSettings() throws MessagingException {
        // a new client, which trusts a certificate that the user accepted since the last check
        disconnect();
        HttpResponse response = execute(new HttpOptions(commandUri("OPTIONS")));
        consume(response);
        Header versions = response.getFirstHeader("MS-ASProtocolVersions");
        if (versions == null || !Arrays.asList(versions.getValue().replace(" ", "").split(","))
                .contains(EasConstants.DEFAULT_PROTOCOL_VERSION)) {
            throw new MessagingException("The server does not offer EAS " + EasConstants.DEFAULT_PROTOCOL_VERSION);
        }
        getFolders(true);
    }

    @Override
    public Folder getFolder(String name) {
        return new EasFolder(name);
    }

    /**
     * The mail folders of the server (FolderSync from sync key 0, so the whole hierarchy); the
     * server's inbox, drafts, deleted items and sent items get the account's names for them.
     */
    @Override
    public List getFolders(boolean forceRefresh) throws MessagingException {
        Request request = new Request().start(EasConstants.FOLDER_SYNC)
                .data(EasConstants.FOLDER_SYNC_KEY, "0").end();
        InputStream in = post("FolderSync", request.toByteArray(), WBXML_TYPE);
        String[] special = {null, null, account.getInboxFolderName(), account.getDraftsFolderName(),
                account.getTrashFolderName(), account.getSentFolderName()};
        List<Folder> folders = new ArrayList<Folder>();
        String name = null;
        String serverId = null;
        int type = 0;
        try {
            WbxmlParser parser = SyncParser.newParser(in);
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    int tag = Integer.parseInt(parser.getName());
                    if (tag == EasConstants.FOLDER_STATUS) {
                        String status = parser.nextText();
                        if (!status.equals("1")) {
                            throw new MessagingException("FolderSync status " + status);
                        }
                    } else if (tag == EasConstants.FOLDER_DISPLAY_NAME) {
                        name = parser.nextText();
                    } else if (tag == EasConstants.FOLDER_SERVER_ID) {
                        serverId = parser.nextText();
                    } else if (tag == EasConstants.FOLDER_TYPE) {
                        type = Integer.parseInt(parser.nextText());
                    }
                } else if (event == XmlPullParser.END_TAG && Integer.parseInt(parser.getName()) == EasConstants.FOLDER_ADD
                        && (type >= 1 && type <= 5 || type == 12)) {
                    // the mail folders: user, inbox, drafts, deleted, sent, user mail (the app keeps its own outbox)
                    if (type >= 2 && type <= 5) {
                        name = special[type];
                    }
                    synchronized (collections) {
                        Collection collection = collections.get(name);
                        if (collection == null || !collection.id.equals(serverId)) {
                            collections.put(name, new Collection(serverId));
                        }
                    }
                    folders.add(new EasFolder(name));
                }
            }
        } catch (XmlPullParserException e) {
            throw new MessagingException("Bad FolderSync response", e);
        } catch (IOException e) {
            throw new NetworkException(e.toString());
        } finally {
            IOUtils.closeQuietly(in);
        }
        return folders;
    }

    @Override
    public void connect() throws MessagingException {
    }

    @Override
    public synchronized void disconnect() {
        if (client != null) {
            client.getConnectionManager().shutdown();
            client = null;
        }
    }

    /**
     * Sends a message through the server (SendMail); the server keeps a copy in its sent folder.
     */
    public void sendMessage(MailMessage message) throws MessagingException {
        byte[] bytes = MailSession.toBytes(message);
        try {
            post("SendMail&SaveInSent=T", bytes, "message/rfc822").close();
        } catch (IOException e) {
            throw new NetworkException(e.toString());
        }
    }

    /**
     * What is known of a mail folder on the server while the app runs; a new run syncs each
     * folder from key 0 again, which also finds what was deleted meanwhile.
     */
    private static final class Collection {
        final String id;
        String syncKey = "0";
        /**
         * The server ids of the messages on the server.
         */
        final Set<String> uids = new HashSet<String>();
        /**
         * Messages received but not stored here yet (the controller stores the newest first).
         */
        final Map<String, MailMessage> unstored = new HashMap<String, MailMessage>();

        Collection(String id) {
            this.id = id;
        }
    }

    /**
     * A mail folder of the server, known by the local name of the folder. Sync brings its
     * changes; getMessageCount runs it, and getMessages lists the server's messages from it.
     */
    public class EasFolder extends Folder {
        private final String name;
        private List<MailMessage> messages;
        private boolean moreAvailable;

        EasFolder(String name) {
            super(EasStore.this.account);
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        /**
         * The collection id; null when the last FolderSync did not list this folder.
         */
        @Override
        public String getServerId() {
            synchronized (collections) {
                Collection collection = collections.get(name);
                return collection != null ? collection.id : null;
            }
        }

        private Collection collection() throws MessagingException {
            if (!exists()) {
                throw new MessagingException("No folder " + name + " on the server");
            }
            synchronized (collections) {
                return collections.get(name);
            }
        }

        @Override
        public boolean exists() throws MessagingException {
            synchronized (collections) {
                if (!collections.containsKey(name)) {
                    getFolders(true);
                }
                return collections.containsKey(name);
            }
        }

        @Override
        public void open(int mode) {
        }

        @Override
        public void close() {
        }

        @Override
        public MailMessage getMessage(String uid) {
            return null;
        }

        /**
         * Brings the changes of the folder from the server (Sync) and counts its messages.
         */
        @Override
        public int getMessageCount() throws MessagingException {
            messages = synchronize(account.getLocalStore().getFolder(name));
            return messages.size();
        }

        /**
         * The messages on the server, the oldest first: those stored here and, whole, those to be
         * stored.
         */
        @Override
        public List<? extends MailMessage> getMessages(int start, int end) throws MessagingException {
            if (messages == null) {
                getMessageCount();
            }
            return messages.subList(start - 1, end);
        }

        /**
         * Sync brought each message whole (a truncated one is fetched whole in a next round).
         */
        @Override
        public void fetch(MailMessage[] messages, FetchProfile profile, MessagingListener listener) {
        }

        /**
         * Marks messages read or flagged on the server, or deletes them (DELETED), in one Sync
         * that asks for no changes back.
         */
        @Override
        public void setFlags(MailMessage[] messages, Flag[] flags, boolean value) throws MessagingException {
            Collection collection = collection();
            if (collection.syncKey.equals("0")) {
                getMessageCount();
            }
            Request request = new Request().start(EasConstants.SYNC).start(EasConstants.SYNC_COLLECTIONS)
                    .start(EasConstants.SYNC_COLLECTION).data(EasConstants.SYNC_CLASS, "Email")
                    .data(EasConstants.SYNC_KEY, collection.syncKey).data(EasConstants.SYNC_COLLECTION_ID, collection.id)
                    .data(EasConstants.SYNC_GET_CHANGES, "0").start(EasConstants.SYNC_COMMANDS);
            int commands = 0;
            for (MailMessage message : messages) {
                for (Flag flag : flags) {
                    if (flag == Flag.DELETED && value) {
                        request.start(EasConstants.SYNC_DELETE).data(EasConstants.SYNC_SERVER_ID, message.getUid()).end();
                        collection.uids.remove(message.getUid());
                        collection.unstored.remove(message.getUid());
                    } else if (flag == Flag.SEEN) {
                        request.start(EasConstants.SYNC_CHANGE).data(EasConstants.SYNC_SERVER_ID, message.getUid())
                                .start(EasConstants.SYNC_APPLICATION_DATA).data(EasConstants.EMAIL_READ, value ? "1" : "0")
                                .end().end();
                    } else if (flag == Flag.FLAGGED) {
                        request.start(EasConstants.SYNC_CHANGE).data(EasConstants.SYNC_SERVER_ID, message.getUid())
                                .start(EasConstants.SYNC_APPLICATION_DATA).start(EasConstants.EMAIL_FLAG)
                                .data(EasConstants.EMAIL_FLAG_STATUS, value ? "2" : "0").end().end().end();
                    } else {
                        continue;
                    }
                    commands++;
                }
            }
            if (commands > 0) {
                sync(collection, request.end().end().end().end(), account.getLocalStore().getFolder(name));
            }
        }

        /**
         * Deleted messages are gone from the server at once.
         */
        @Override
        public void expunge() {
        }

        /**
         * EAS 2.5 puts no message into a folder; SendMail has put the sent ones in the sent
         * folder already, so they are told back without uid (the next sync brings the copy).
         */
        @Override
        public MailMessage[] appendMessages(MailMessage[] messages) throws MessagingException {
            if (!name.equals(account.getSentFolderName())) {
                return super.appendMessages(messages);
            }
            for (MailMessage message : messages) {
                message.setUid(null);
            }
            return messages;
        }

        /**
         * Syncs while the server has more, or while truncated messages are to be fetched whole,
         * and lists the messages on the server.
         */
        private List<MailMessage> synchronize(LocalFolder localFolder) throws MessagingException {
            Collection collection = collection();
            List<String> fetch = new ArrayList<String>();
            boolean more;
            do {
                boolean initial = collection.syncKey.equals("0");
                if (initial) {
                    collection.uids.clear();
                    collection.unstored.clear();
                }
                Request request = new Request().start(EasConstants.SYNC).start(EasConstants.SYNC_COLLECTIONS)
                        .start(EasConstants.SYNC_COLLECTION).data(EasConstants.SYNC_CLASS, "Email")
                        .data(EasConstants.SYNC_KEY, collection.syncKey).data(EasConstants.SYNC_COLLECTION_ID, collection.id)
                        .data(EasConstants.SYNC_WINDOW_SIZE, WINDOW_SIZE).start(EasConstants.SYNC_OPTIONS);
                if (account.getProtocolType() != null) {
                    request.data(EasConstants.SYNC_FILTER_TYPE, account.getProtocolType());
                }
                request.data(EasConstants.SYNC_MIME_SUPPORT, "2")
                        .data(EasConstants.SYNC_MIME_TRUNCATION, fetch.isEmpty() ? MIME_TRUNCATION : NO_TRUNCATION).end();
                if (!fetch.isEmpty()) {
                    request.start(EasConstants.SYNC_COMMANDS);
                    for (String uid : fetch) {
                        request.start(EasConstants.SYNC_FETCH).data(EasConstants.SYNC_SERVER_ID, uid).end();
                    }
                    request.end();
                }
                EmailSyncParser parser;
                try {
                    parser = sync(collection, request.end().end().end(), localFolder);
                } catch (MessagingException e) {
                    if (!(e.getCause() instanceof SyncStatusException)
                            || ((SyncStatusException) e.getCause()).status != STATUS_INVALID_SYNC_KEY || initial) {
                        throw e;
                    }
                    // The server forgot our key: start over
                    collection.syncKey = "0";
                    more = true;
                    continue;
                }
                more = moreAvailable || initial;
                fetch.clear();
                for (Object o : parser.getMessages()) {
                    MailMessage message = (MailMessage) o;
                    String uid = message.getUid();
                    LocalMessage local = localFolder.getMessage(uid);
                    if (!message.isSet(Flag.X_DELTA_ONLY)) {
                        collection.uids.add(uid);
                        if (local == null) {
                            collection.unstored.put(uid, message);
                        }
                        if (message.isSet(Flag.X_DOWNLOADED_PARTIAL)) {
                            fetch.add(uid);
                        }
                    } else if (message.isSet(Flag.DELETED)) {
                        collection.uids.remove(uid);
                        collection.unstored.remove(uid);
                    } else {
                        MailMessage target = local != null ? local : collection.unstored.get(uid);
                        if (target != null) {
                            target.setFlag(Flag.SEEN, message.isSet(Flag.SEEN));
                            target.setFlag(Flag.FLAGGED, message.isSet(Flag.FLAGGED));
                        }
                    }
                }
            } while (more || !fetch.isEmpty());
            List<MailMessage> list = new ArrayList<MailMessage>();
            for (LocalMessage local : localFolder.getMessages()) {
                if (collection.uids.contains(local.getUid())) {
                    list.add(local);
                    collection.unstored.remove(local.getUid());
                }
            }
            list.addAll(collection.unstored.values());
            Collections.sort(list, new Comparator<MailMessage>() {
                @Override
                public int compare(MailMessage a, MailMessage b) {
                    return Long.compare(a.getInternalDate() == null ? 0 : a.getInternalDate().getTime(),
                            b.getInternalDate() == null ? 0 : b.getInternalDate().getTime());
                }
            });
            return list;
        }

        /**
         * Posts a Sync of the folder and reads the answer (MoreAvailable into moreAvailable); the
         * folder's key moves on.
         */
        private EmailSyncParser sync(Collection collection, Request request, LocalFolder localFolder)
                throws MessagingException {
            InputStream in = post("Sync", request.toByteArray(), WBXML_TYPE);
            EmailSyncParser parser = new EmailSyncParser(in, localFolder, account);
            try {
                moreAvailable = parser.hasMoreData();
            } catch (SyncStatusException e) {
                throw new MessagingException("Sync status " + e.status + " for " + name, e);
            } catch (IOException e) {
                throw new NetworkException(e.toString());
            } finally {
                IOUtils.closeQuietly(in);
            }
            if (parser.getSyncKey() != null) {
                collection.syncKey = parser.getSyncKey();
            }
            return parser;
        }
    }

    private String commandUri(String command) {
        String deviceId = account.getUuid().replace("-", "");
        return (settings.connectionSecurity == ConnectionSecurity.NONE ? "http" : "https") + "://"
                + settings.host + ":" + settings.port + PATH + "?Cmd=" + command
                + "&User=" + MailSession.encode(settings.username)
                + "&DeviceId=" + deviceId + "&DeviceType=Android";
    }

    /**
     * Posts a command; the stream holds the server's answer (empty when nothing changed).
     */
    private InputStream post(String command, byte[] body, String contentType) throws MessagingException {
        HttpPost post = new HttpPost(commandUri(command));
        post.setHeader("Content-Type", contentType);
        post.setEntity(new ByteArrayEntity(body));
        try {
            return execute(post).getEntity().getContent();
        } catch (IOException e) {
            throw new NetworkException(e.toString());
        }
    }

    private HttpResponse execute(HttpRequestBase request) throws MessagingException {
        String credentials = settings.username + ":" + (settings.password == null ? "" : settings.password);
        try {
            request.setHeader("Authorization", "Basic "
                    + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
            request.setHeader("MS-ASProtocolVersion", EasConstants.DEFAULT_PROTOCOL_VERSION);
            HttpResponse response = getClient().execute(request);
            int code = response.getStatusLine().getStatusCode();
            if (code == 401 || code == 403) {
                consume(response);
                throw new AuthenticationException("The server refused the login of " + settings.username);
            } else if (code != 200) {
                consume(response);
                throw new MessagingException("The server answered " + response.getStatusLine());
            }
            return response;
        } catch (IOException e) {
            MessagingException failure = MailSession.translate(e, "eas", settings);
            throw failure instanceof CertVerifyException ? failure : new NetworkException(e.toString());
        } catch (GeneralSecurityException e) {
            throw new MessagingException("Unable to set up TLS", e);
        }
    }

    private synchronized DefaultHttpClient getClient() throws GeneralSecurityException {
        if (client == null) {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
            // android-all's SSLSocketFactory is the old LayeredSocketFactory, which httpclient's
            // default registry cannot take: the schemes are given as the old SocketFactory
            SSLSocketFactory https = new SSLSocketFactory(MailSession.getSocketFactory(settings));
            // like the mail stores, a certificate the user accepted is taken whatever host it names
            if (settings.isTlsOptional() || MailSession.getAcceptedCertificate(settings.host, settings.port) != null) {
                https.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            }
            SchemeRegistry schemes = new SchemeRegistry();
            schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemes.register(new Scheme("https", https, 443));
            // the controller's worker and the screens' server checks may ask at the same time
            client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
        }
        return client;
    }

    private static void consume(HttpResponse response) throws MessagingException {
        try {
            EntityUtils.consume(response.getEntity());
        } catch (IOException e) {
            throw new NetworkException(e.toString());
        }
    }

    /**
     * A WBXML request (version 1.3, UTF-8) with inline strings: kxml2's serializer puts text in a
     * string table, which ActiveSync does not use.
     */
    private static final class Request {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int page;

        Request() {
            out.write(0x03);
            out.write(0x01);
            out.write(0x6A);
            out.write(0x00);
        }

        Request start(int tag) {
            if (tag >> 6 != page) {
                page = tag >> 6;
                out.write(0x00);
                out.write(page);
            }
            out.write(tag & 0x3F | 0x40);
            return this;
        }

        Request data(int tag, String value) {
            start(tag);
            out.write(0x03);
            try {
                out.write(value.getBytes("UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            out.write(0x00);
            return end();
        }

        Request end() {
            out.write(0x01);
            return this;
        }

        byte[] toByteArray() {
            return out.toByteArray();
        }
    }
}
