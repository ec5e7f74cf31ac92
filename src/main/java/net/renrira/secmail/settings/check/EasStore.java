package net.renrira.secmail.settings.check;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.kxml2.wap.WbxmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.store.AccountInfo;
import net.renrira.secmail.store.AccountInfoLoader;
import net.renrira.secmail.store.AuthenticationException;
import net.renrira.secmail.store.ConnectionSecurity;
import net.renrira.secmail.store.Flag;
import net.renrira.secmail.store.Folder;
import net.renrira.secmail.store.MailMessage;
import net.renrira.secmail.store.MessagingException;
import net.renrira.secmail.store.NetworkException;
import net.renrira.secmail.store.support.EasConstants;
import net.renrira.secmail.sync.parser.EmailSyncParser;
import net.renrira.secmail.sync.parser.SyncStatusException;

/**
 * An Exchange ActiveSync account, spoken over HTTP with WBXML (protocol 2.5): the server check
 * (OPTIONS and FolderSync), the mail folders (FolderSync), the mail of a folder (Sync, read by
 * EmailSyncParser into the local folder) and sending (SendMail).
 * Store URI: eas[+ssl[+]]://user:password@host[:port] (user and password URL-encoded).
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
     * Local folder name -> collection id, from the last FolderSync.
     */
    private final Map<String, String> serverIds = new HashMap<String, String>();
    private DefaultHttpClient client;

    public EasStore(Account account) throws MessagingException {
        super(account);
        try {
            settings = decodeUri(account.getStoreUri());
        } catch (IllegalArgumentException e) {
            throw new MessagingException("Invalid EAS store URI", e);
        }
    }

    public static String createUri(AccountInfo server) {
        String scheme;
        if (server.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED) {
            scheme = "eas+ssl+";
        } else if (server.connectionSecurity == ConnectionSecurity.SSL_TLS_OPTIONAL) {
            scheme = "eas+ssl";
        } else {
            scheme = "eas";
        }
        try {
            return scheme + "://" + URLEncoder.encode(server.username, "UTF-8") + ":"
                    + URLEncoder.encode(server.password == null ? "" : server.password, "UTF-8")
                    + "@" + server.host + (server.port == -1 ? "" : ":" + server.port);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads an eas URI; without a port, 443 is taken for SSL and 80 otherwise.
     */
    public static AccountInfo decodeUri(String uri) {
        try {
            URI u = new URI(uri);
            ConnectionSecurity security;
            if (u.getScheme().equals("eas+ssl+")) {
                security = ConnectionSecurity.SSL_TLS_REQUIRED;
            } else if (u.getScheme().equals("eas+ssl")) {
                security = ConnectionSecurity.SSL_TLS_OPTIONAL;
            } else if (u.getScheme().equals("eas")) {
                security = ConnectionSecurity.NONE;
            } else {
                throw new IllegalArgumentException("Not an EAS URI: " + u.getScheme());
            }
            int port = u.getPort() != -1 ? u.getPort() : security == ConnectionSecurity.NONE ? 80 : 443;
            String username = null;
            String password = null;
            if (u.getRawUserInfo() != null) {
                String[] userInfo = u.getRawUserInfo().split(":", 2);
                username = URLDecoder.decode(userInfo[0], "UTF-8");
                password = userInfo.length > 1 ? URLDecoder.decode(userInfo[1], "UTF-8") : null;
            }
            return new AccountInfo("EAS", u.getHost(), port, security, null, username, password);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid EAS URI", e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Asks the server for its protocol versions, then lists the folders: both need the account's
     * password.
     */
    @Override
    public void checkSettings() throws MessagingException {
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
     * server's inbox gets the account's inbox name.
     */
    @Override
    public List getFolders(boolean forceRefresh) throws MessagingException {
        Request request = new Request().start(EasConstants.FOLDER_SYNC)
                .data(EasConstants.FOLDER_SYNC_KEY, "0").end();
        InputStream in = post("FolderSync", request.toByteArray(), WBXML_TYPE);
        List<Folder> folders = new ArrayList<Folder>();
        String name = null;
        String serverId = null;
        int type = 0;
        try {
            WbxmlParser parser = newParser(in);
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
                        && (type >= 1 && type <= 6 || type == 12)) {
                    // 1..6 and 12 are the mail folders: user, inbox, drafts, deleted, sent, outbox, user mail
                    if (type == 2) {
                        name = account.getInboxFolderName();
                    }
                    synchronized (serverIds) {
                        serverIds.put(name, serverId);
                    }
                    folders.add(new EasFolder(name));
                }
            }
        } catch (XmlPullParserException e) {
            throw new MessagingException("Bad FolderSync response", e);
        } catch (IOException e) {
            throw new NetworkException(e.toString());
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
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            message.writeTo(out);
        } catch (IOException e) {
            throw new MessagingException("Unable to write the message", e);
        }
        try {
            post("SendMail&SaveInSent=T", out.toByteArray(), "message/rfc822").close();
        } catch (IOException e) {
            throw new NetworkException(e.toString());
        }
    }

    /**
     * A mail folder of the server, known by the local name of the folder.
     */
    public class EasFolder extends Folder {
        private final String name;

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
            synchronized (serverIds) {
                return serverIds.get(name);
            }
        }

        @Override
        public boolean exists() throws MessagingException {
            if (getServerId() == null) {
                getFolders(true);
            }
            return getServerId() != null;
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
         * Brings the local folder up to the server (Sync): new messages are stored, messages
         * deleted on the server are destroyed and read/flagged changes are applied. Loops while
         * the server has more, or while truncated messages are to be fetched whole.
         * Returns the number of messages new to the local folder.
         */
        public int synchronize(LocalFolder localFolder) throws MessagingException {
            String collectionId = localFolder.getServerId();
            if (collectionId == null || collectionId.length() == 0) {
                if (getServerId() == null) {
                    getFolders(true);
                }
                collectionId = getServerId();
                if (collectionId == null) {
                    throw new MessagingException("No folder " + name + " on the server");
                }
                localFolder.create(collectionId);
            }
            String keyName = account.getUuid() + ".easSyncKey." + collectionId;
            SharedPreferences prefs = AccountManager.getInstance(Secmail.appContext).getPreferences();
            String syncKey = prefs.getString(keyName, "0");
            List<String> fetch = new ArrayList<String>();
            int newMessages = 0;
            boolean more;
            do {
                Request request = new Request().start(EasConstants.SYNC).start(EasConstants.SYNC_COLLECTIONS)
                        .start(EasConstants.SYNC_COLLECTION).data(EasConstants.SYNC_CLASS, "Email")
                        .data(EasConstants.SYNC_KEY, syncKey).data(EasConstants.SYNC_COLLECTION_ID, collectionId)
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
                request.end().end().end();
                boolean initial = syncKey.equals("0");
                InputStream in = post("Sync", request.toByteArray(), WBXML_TYPE);
                EmailSyncParser parser = new EmailSyncParser(in, localFolder, account);
                try {
                    more = parser.hasMoreData() || initial;
                } catch (SyncStatusException e) {
                    if (e.status != STATUS_INVALID_SYNC_KEY || initial) {
                        throw new MessagingException("Sync status " + e.status + " for " + name, e);
                    }
                    // The server forgot our key: start over
                    syncKey = "0";
                    more = true;
                    continue;
                } catch (IOException e) {
                    throw new NetworkException(e.toString());
                } finally {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                fetch.clear();
                List<LocalMessage> added = new ArrayList<LocalMessage>();
                for (Object o : parser.getMessages()) {
                    LocalMessage message = (LocalMessage) o;
                    LocalMessage local = localFolder.getMessage(message.getUid());
                    if (!message.isSet(Flag.X_DELTA_ONLY)) {
                        added.add(message);
                        if (local == null) {
                            newMessages++;
                        }
                        if (message.isSet(Flag.X_DOWNLOADED_PARTIAL)) {
                            fetch.add(message.getUid());
                        }
                    } else if (local != null && message.isSet(Flag.DELETED)) {
                        localFolder.destroyMessages(new LocalMessage[] {local});
                    } else if (local != null) {
                        local.setFlag(Flag.SEEN, message.isSet(Flag.SEEN));
                        local.setFlag(Flag.FLAGGED, message.isSet(Flag.FLAGGED));
                    }
                }
                localFolder.appendMessages(added.toArray(new LocalMessage[added.size()]));
                if (parser.getSyncKey() != null) {
                    syncKey = parser.getSyncKey();
                    prefs.edit().putString(keyName, syncKey).commit();
                }
            } while (more);
            return newMessages;
        }
    }

    private String commandUri(String command) {
        String deviceId = account.getUuid().replace("-", "");
        try {
            return (settings.connectionSecurity == ConnectionSecurity.NONE ? "http" : "https") + "://"
                    + settings.host + ":" + settings.port + PATH + "?Cmd=" + command
                    + "&User=" + URLEncoder.encode(settings.username, "UTF-8")
                    + "&DeviceId=" + deviceId + "&DeviceType=Android";
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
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
            throw new NetworkException(e.toString());
        }
    }

    private synchronized DefaultHttpClient getClient() {
        if (client == null) {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
            client = new DefaultHttpClient(params);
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

    private static WbxmlParser newParser(InputStream in) throws XmlPullParserException {
        WbxmlParser parser = new WbxmlParser();
        for (int page = 0; page < EasConstants.PAGE_COUNT; page++) {
            parser.setTagTable(page, EasConstants.tagTable(page));
        }
        parser.setInput(in, null);
        return parser;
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
