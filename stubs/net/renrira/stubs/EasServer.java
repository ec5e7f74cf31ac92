package net.renrira.stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import jakarta.mail.Address;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import org.kxml2.wap.WbxmlParser;
import org.kxml2.wap.WbxmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import net.renrira.secmail.store.support.EasConstants;
import net.renrira.secmail.sync.parser.SyncParser;

/**
 * Stand-in for an Exchange ActiveSync server, which no served package runs: an HTTP (or HTTPS) server on
 * loopback for one user (Basic login, 401 otherwise) that answers, in WBXML (org.kxml2.wap), the
 * commands EasStore sends (protocol 2.5): OPTIONS, FolderSync, Sync (adds and deletes since the
 * client's sync key, at most a window of them with MoreAvailable after; MIME data truncated as
 * asked and the FilterType's days kept; Fetch of single items; the client's read marks and
 * deletes, which move to "Deleted Items") and SendMail (kept in "Sent Items", delivered to the inbox when
 * the user is a recipient). The mail it holds is raw RFC 822, added by the caller.
 */
public final class EasServer {
	public static final String INBOX = "1";
	public static final String SENT = "4";

	/** Email code page tags (page 2). */
	private static final int EMAIL_DATE_RECEIVED = 0x80 | 0x0F;
	private static final int EMAIL_MESSAGE_CLASS = 0x80 | 0x13;
	private static final int EMAIL_SUBJECT = 0x80 | 0x14;
	private static final int EMAIL_TO = 0x80 | 0x16;
	private static final int EMAIL_CC = 0x80 | 0x17;
	private static final int EMAIL_FROM = 0x80 | 0x18;
	private static final int EMAIL_MIME_DATA = 0x80 | 0x36;
	private static final int EMAIL_MIME_TRUNCATED = 0x80 | 0x37;
	private static final int EMAIL_MIME_SIZE = 0x80 | 0x38;
	private static final int SYNC_ADD = 0x07;
	/** FolderHierarchy tags the client never sends. */
	private static final int FOLDER_PARENT_ID = 7 << 6 | 0x09;
	private static final int FOLDER_CHANGES = 7 << 6 | 0x0E;
	private static final int FOLDER_COUNT = 7 << 6 | 0x17;
	/** Days of mail kept for FilterType 1..7; 0 keeps all. */
	private static final int[] FILTER_DAYS = {0, 1, 3, 7, 14, 30, 90, 180};
	/** Bytes of MIME kept for MIMETruncation 0..7; 8 keeps all. */
	private static final int[] TRUNCATION = {0, 4096, 5120, 7168, 10240, 20480, 51200, 102400};

	/** Changes sent in one Sync at most, below the client's WindowSize. */
	public int windowSize = 100;
	/** Every message received by SendMail, as sent. */
	public final List<byte[]> sent = Collections.synchronizedList(new ArrayList<byte[]>());

	private final String user;
	private final String password;
	private final HttpServer server;
	private final Map<String, Folder> folders = new LinkedHashMap<String, Folder>();
	private int nextId = 1;

	private static final class Folder {
		final String name;
		final int type;
		final Map<String, byte[]> mail = new LinkedHashMap<String, byte[]>();
		final Set<String> read = new HashSet<String>();
		/** The items the client has, as of its sync key. */
		final Set<String> known = new HashSet<String>();
		String syncKey;

		Folder(String name, int type) {
			this.name = name;
			this.type = type;
		}
	}

	/** A request element: its tag, its text and its children. */
	private static final class Node {
		final int tag;
		String text = "";
		final List<Node> children = new ArrayList<Node>();

		Node(int tag) {
			this.tag = tag;
		}

		Node child(int childTag) {
			for (Node node : children) {
				if (node.tag == childTag) {
					return node;
				}
			}
			return null;
		}

		String text(int childTag, String otherwise) {
			Node node = child(childTag);
			return node != null ? node.text : otherwise;
		}
	}

	public EasServer(String user, String password) throws IOException {
		this(user, password, 0);
	}

	public EasServer(String user, String password, int port) throws IOException {
		this(user, password, port, false);
	}

	/**
	 * port: 0 for a free one; 80 (443 with ssl) is where a client without a port looks. ssl: HTTPS
	 * with LocalNameService's certificate.
	 */
	public EasServer(String user, String password, int port, boolean ssl) throws IOException {
		this.user = user;
		this.password = password;
		folders.put(INBOX, new Folder("Inbox", 2));
		folders.put("2", new Folder("Drafts", 3));
		folders.put("3", new Folder("Deleted Items", 4));
		folders.put(SENT, new Folder("Sent Items", 5));
		folders.put("5", new Folder("Calendar", 8));
		InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
		server = ssl ? HttpsServer.create(address, 0) : HttpServer.create(address, 0);
		if (ssl) {
			try {
				((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(LocalNameService.serverContext()));
			} catch (Exception e) {
				throw new IOException("Cannot set up TLS", e);
			}
		}
		server.createContext("/Microsoft-Server-ActiveSync", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Puts a message in a folder; returns its server id. */
	public synchronized String addMail(String folderId, byte[] mime) {
		String serverId = folderId + ":" + nextId++;
		folders.get(folderId).mail.put(serverId, mime);
		return serverId;
	}

	public synchronized void deleteMail(String folderId, String serverId) {
		folders.get(folderId).mail.remove(serverId);
	}

	public synchronized int count(String folderId) {
		return folders.get(folderId).mail.size();
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			String expected = "Basic " + Base64.getEncoder().encodeToString(
					(user + ":" + password).getBytes(StandardCharsets.UTF_8));
			if (!expected.equals(auth)) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"eas\"");
				reply(exchange, 401, null);
				return;
			}
			if (exchange.getRequestMethod().equals("OPTIONS")) {
				exchange.getResponseHeaders().set("MS-ASProtocolVersions", "2.5,12.0");
				exchange.getResponseHeaders().set("MS-ASProtocolCommands", "Sync,FolderSync,SendMail");
				reply(exchange, 200, null);
				return;
			}
			String query = exchange.getRequestURI().getQuery();
			String command = query.replaceAll(".*\\bCmd=([A-Za-z]+).*", "$1");
			if (command.equals("FolderSync")) {
				reply(exchange, 200, folderSync(parse(body)));
			} else if (command.equals("Sync")) {
				reply(exchange, 200, sync(parse(body)));
			} else if (command.equals("SendMail")) {
				sendMail(body, query.contains("SaveInSent=T"));
				reply(exchange, 200, null);
			} else {
				reply(exchange, 400, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, null);
		}
	}

	private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
		if (body != null) {
			exchange.getResponseHeaders().set("Content-Type", "application/vnd.ms-sync.wbxml");
		}
		exchange.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		if (body != null) {
			out.write(body);
		}
		out.close();
	}

	private byte[] folderSync(Node request) throws IOException {
		Writer out = new Writer();
		out.start(EasConstants.FOLDER_SYNC).data(EasConstants.FOLDER_STATUS, "1")
				.data(EasConstants.FOLDER_SYNC_KEY, "1").start(FOLDER_CHANGES);
		boolean all = request.text(EasConstants.FOLDER_SYNC_KEY, "0").equals("0");
		out.data(FOLDER_COUNT, String.valueOf(all ? folders.size() : 0));
		for (Map.Entry<String, Folder> entry : folders.entrySet()) {
			if (!all) {
				break;
			}
			out.start(EasConstants.FOLDER_ADD).data(EasConstants.FOLDER_SERVER_ID, entry.getKey())
					.data(FOLDER_PARENT_ID, "0").data(EasConstants.FOLDER_DISPLAY_NAME, entry.getValue().name)
					.data(EasConstants.FOLDER_TYPE, String.valueOf(entry.getValue().type)).end();
		}
		return out.end().end().finish();
	}

	/**
	 * Each collection: key 0 starts over with a new key and no items; the current key gets the
	 * changes since (adds, then deletes, up to the window) and a new key; another key gets status
	 * 3. An answer without changes or fetches is empty and keeps the key.
	 */
	private byte[] sync(Node request) throws IOException {
		Writer out = new Writer();
		out.start(EasConstants.SYNC).start(EasConstants.SYNC_COLLECTIONS);
		boolean changes = false;
		for (Node collection : request.child(EasConstants.SYNC_COLLECTIONS).children) {
			String id = collection.text(EasConstants.SYNC_COLLECTION_ID, "");
			String key = collection.text(EasConstants.SYNC_KEY, "0");
			Folder folder = folders.get(id);
			out.start(EasConstants.SYNC_COLLECTION).data(EasConstants.SYNC_CLASS, "Email");
			if (folder == null) {
				out.data(EasConstants.SYNC_COLLECTION_ID, id).data(EasConstants.SYNC_STATUS, "8").end();
				changes = true;
				continue;
			}
			if (!key.equals("0") && !key.equals(folder.syncKey)) {
				out.data(EasConstants.SYNC_COLLECTION_ID, id).data(EasConstants.SYNC_STATUS, "3").end();
				changes = true;
				continue;
			}
			Node options = collection.child(EasConstants.SYNC_OPTIONS);
			int truncation = Integer.parseInt(options == null ? "8"
					: options.text(EasConstants.SYNC_MIME_TRUNCATION, "8"));
			int days = FILTER_DAYS[Integer.parseInt(options == null ? "0" : options.text(EasConstants.SYNC_FILTER_TYPE, "0"))];
			Date since = new Date(days == 0 ? 0 : System.currentTimeMillis() - days * 86400000L);
			List<String> adds = new ArrayList<String>();
			List<String> deletes = new ArrayList<String>();
			Node commands = collection.child(EasConstants.SYNC_COMMANDS);
			List<String> fetches = new ArrayList<String>();
			for (int i = 0; commands != null && i < commands.children.size(); i++) {
				Node command = commands.children.get(i);
				String serverId = command.text(EasConstants.SYNC_SERVER_ID, "");
				if (command.tag == EasConstants.SYNC_FETCH) {
					fetches.add(serverId);
				} else if (command.tag == EasConstants.SYNC_DELETE) {
					// deleted items move to "Deleted Items"
					byte[] mime = folder.mail.remove(serverId);
					folder.known.remove(serverId);
					if (mime != null && !id.equals("3")) {
						addMail("3", mime);
					}
				} else if (command.tag == EasConstants.SYNC_CHANGE) {
					Node data = command.child(EasConstants.SYNC_APPLICATION_DATA);
					String read = data == null ? null : data.text(EasConstants.EMAIL_READ, null);
					if ("1".equals(read)) {
						folder.read.add(serverId);
					} else if ("0".equals(read)) {
						folder.read.remove(serverId);
					}
				}
			}
			boolean getChanges = !key.equals("0") && !collection.text(EasConstants.SYNC_GET_CHANGES, "1").equals("0");
			// every change pending, also those beyond the window
			int pending = 0;
			if (key.equals("0")) {
				folder.known.clear();
			} else if (getChanges) {
				int window = Math.min(windowSize, Integer.parseInt(collection.text(EasConstants.SYNC_WINDOW_SIZE, "100")));
				for (String serverId : folder.mail.keySet()) {
					if (!folder.known.contains(serverId) && !date(folder, serverId).before(since)) {
						pending++;
						if (adds.size() < window) {
							adds.add(serverId);
						}
					}
				}
				for (String serverId : folder.known) {
					if (!folder.mail.containsKey(serverId)) {
						pending++;
						if (adds.size() + deletes.size() < window) {
							deletes.add(serverId);
						}
					}
				}
			}
			boolean more = pending > adds.size() + deletes.size();
			if (key.equals("0") || !adds.isEmpty() || !deletes.isEmpty() || commands != null) {
				folder.syncKey = String.valueOf(key.equals("0") ? 1 : Integer.parseInt(key) + 1);
				changes = true;
			}
			out.data(EasConstants.SYNC_KEY, folder.syncKey)
					.data(EasConstants.SYNC_COLLECTION_ID, id).data(EasConstants.SYNC_STATUS, "1");
			if (more) {
				out.start(EasConstants.SYNC_MORE_AVAILABLE).end();
			}
			if (!adds.isEmpty() || !deletes.isEmpty()) {
				out.start(EasConstants.SYNC_COMMANDS);
				for (String serverId : adds) {
					out.start(SYNC_ADD).data(EasConstants.SYNC_SERVER_ID, serverId);
					applicationData(out, folder, serverId, truncation);
					out.end();
					folder.known.add(serverId);
				}
				for (String serverId : deletes) {
					out.start(EasConstants.SYNC_DELETE).data(EasConstants.SYNC_SERVER_ID, serverId).end();
					folder.known.remove(serverId);
				}
				out.end();
			}
			if (!fetches.isEmpty()) {
				out.start(EasConstants.SYNC_RESPONSES);
				for (String serverId : fetches) {
					out.start(EasConstants.SYNC_FETCH).data(EasConstants.SYNC_SERVER_ID, serverId);
					if (folder.mail.containsKey(serverId)) {
						out.data(EasConstants.SYNC_STATUS, "1");
						applicationData(out, folder, serverId, truncation);
					} else {
						out.data(EasConstants.SYNC_STATUS, "8");
					}
					out.end();
				}
				out.end();
			}
			out.end();
		}
		byte[] response = out.end().end().finish();
		return changes ? response : null;
	}

	private static Date date(Folder folder, String serverId) throws IOException {
		try {
			Date date = message(folder.mail.get(serverId)).getSentDate();
			return date != null ? date : new Date();
		} catch (MessagingException e) {
			throw new IOException(e);
		}
	}

	private static MimeMessage message(byte[] mime) throws MessagingException {
		return new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(mime));
	}

	/** The Email fields of a message and its MIME data, cut to the truncation asked for. */
	private static void applicationData(Writer out, Folder folder, String serverId, int truncation)
			throws IOException {
		byte[] mime = folder.mail.get(serverId);
		try {
			MimeMessage message = message(mime);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date = message.getSentDate() != null ? message.getSentDate() : new Date();
			out.start(EasConstants.SYNC_APPLICATION_DATA);
			out.data(EMAIL_TO, addresses(message.getRecipients(Message.RecipientType.TO)));
			if (message.getRecipients(Message.RecipientType.CC) != null) {
				out.data(EMAIL_CC, addresses(message.getRecipients(Message.RecipientType.CC)));
			}
			out.data(EMAIL_FROM, addresses(message.getFrom()));
			out.data(EMAIL_SUBJECT, message.getSubject() == null ? "" : message.getSubject());
			out.data(EMAIL_DATE_RECEIVED, format.format(date));
			out.data(EasConstants.EMAIL_READ, folder.read.contains(serverId) ? "1" : "0");
			out.data(EMAIL_MESSAGE_CLASS, "IPM.Note");
		} catch (MessagingException e) {
			throw new IOException(e);
		}
		boolean truncated = truncation < TRUNCATION.length && mime.length > TRUNCATION[truncation];
		int length = truncated ? TRUNCATION[truncation] : mime.length;
		out.data(EMAIL_MIME_TRUNCATED, truncated ? "1" : "0")
				.data(EMAIL_MIME_DATA, new String(mime, 0, length, StandardCharsets.UTF_8))
				.data(EMAIL_MIME_SIZE, String.valueOf(mime.length)).end();
	}

	private static String addresses(Address[] addresses) {
		StringBuilder list = new StringBuilder();
		for (int i = 0; addresses != null && i < addresses.length; i++) {
			list.append(i > 0 ? ", " : "").append(((InternetAddress) addresses[i]).toUnicodeString());
		}
		return list.toString();
	}

	private void sendMail(byte[] mime, boolean saveInSent) throws MessagingException {
		sent.add(mime);
		if (saveInSent) {
			addMail(SENT, mime);
		}
		Address[] recipients = message(mime).getAllRecipients();
		for (int i = 0; recipients != null && i < recipients.length; i++) {
			if (((InternetAddress) recipients[i]).getAddress().equalsIgnoreCase(user)) {
				addMail(INBOX, mime);
				break;
			}
		}
	}

	/** Reads a WBXML request into nodes; the root node is returned. */
	private static Node parse(byte[] body) throws IOException {
		try {
			WbxmlParser parser = SyncParser.newParser(new ByteArrayInputStream(body));
			List<Node> stack = new ArrayList<Node>();
			stack.add(new Node(0));
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				Node top = stack.get(stack.size() - 1);
				if (event == XmlPullParser.START_TAG) {
					Node node = new Node(Integer.parseInt(parser.getName()));
					top.children.add(node);
					stack.add(node);
				} else if (event == XmlPullParser.END_TAG) {
					stack.remove(stack.size() - 1);
				} else if (event == XmlPullParser.TEXT) {
					top.text += parser.getText();
				}
			}
			return stack.get(0).children.get(0);
		} catch (XmlPullParserException e) {
			throw new IOException(e);
		}
	}

	/** Writes a WBXML answer with kxml2. */
	private static final class Writer {
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		private final WbxmlSerializer serializer = new WbxmlSerializer();
		private final List<String> open = new ArrayList<String>();

		Writer() throws IOException {
			for (int page = 0; page < EasConstants.PAGE_COUNT; page++) {
				serializer.setTagTable(page, EasConstants.tagTable(page));
			}
			serializer.setOutput(bytes, "UTF-8");
			serializer.startDocument("UTF-8", null);
		}

		Writer start(int tag) throws IOException {
			open.add(String.valueOf(tag));
			serializer.startTag(null, String.valueOf(tag));
			return this;
		}

		Writer data(int tag, String text) throws IOException {
			start(tag);
			if (text.length() > 0) {
				serializer.text(text);
			}
			return end();
		}

		Writer end() throws IOException {
			serializer.endTag(null, open.remove(open.size() - 1));
			return this;
		}

		byte[] finish() throws IOException {
			serializer.endDocument();
			return bytes.toByteArray();
		}
	}
}
