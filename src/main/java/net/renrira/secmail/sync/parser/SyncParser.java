package net.renrira.secmail.sync.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

import org.kxml2.wap.WbxmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import net.renrira.secmail.Account;
import net.renrira.secmail.settings.check.LocalFolder;
import net.renrira.secmail.store.MessagingException;
import net.renrira.secmail.store.support.EasConstants;

/**
 * Reads the WBXML response of an EAS Sync command for one folder. Tags are numbered code page << 6
 * | token (13 = AirSync:ServerId, 148 = Email:Subject, 1098 = AirSyncBase:Body); subclasses read
 * the Commands and Responses of a collection.
 */
public abstract class SyncParser {
	/**
	 * What nextTag returns at the end of the current element.
	 */
	protected static final int END = XmlPullParser.END_TAG;

	protected final LocalFolder store;
	protected final Account account;
	/**
	 * The start tag read last.
	 */
	protected int currentTag;

	private final PushbackInputStream in;
	private WbxmlParser parser;
	private String syncKey;

	public SyncParser(InputStream in, LocalFolder store, Account account) {
		this.in = new PushbackInputStream(in);
		this.store = store;
		this.account = account;
	}

	/**
	 * The sync key the server gave for the next request; null if the response had none.
	 */
	public String getSyncKey() {
		return syncKey;
	}

	/**
	 * Parses the whole response; true when the server has more changes (MoreAvailable). An empty
	 * response (nothing changed) gives false, and so does a second call.
	 */
	public boolean hasMoreData() throws IOException, SyncStatusException,
			MessagingException {
		if (parser == null) {
			int first = in.read();
			if (first == -1) {
				return false;
			}
			in.unread(first);
			try {
				parser = newParser(in);
			} catch (XmlPullParserException e) {
				throw new IOException(e);
			}
		}
		boolean moreAvailable = false;
		if (nextTag(0) != EasConstants.SYNC) {
			return false;
		}
		while (nextTag(EasConstants.SYNC) != END) {
			if (currentTag == EasConstants.SYNC_COLLECTIONS) {
				while (nextTag(EasConstants.SYNC_COLLECTIONS) != END) {
					if (currentTag == EasConstants.SYNC_COLLECTION) {
						moreAvailable |= parseCollection();
					} else {
						skipUnknown();
					}
				}
			} else if (currentTag == EasConstants.SYNC_STATUS) {
				// A status for the whole request, e.g. a malformed one
				int status = readInt();
				if (status != 1) {
					throw new SyncStatusException(status, store.getName());
				}
			} else {
				skipUnknown();
			}
		}
		onParseFinished();
		releaseStore();
		return moreAvailable;
	}

	/**
	 * A WBXML parser on in that knows the tags of every EAS code page.
	 */
	public static WbxmlParser newParser(InputStream in) throws XmlPullParserException {
		WbxmlParser parser = new WbxmlParser();
		for (int page = 0; page < EasConstants.PAGE_COUNT; page++) {
			parser.setTagTable(page, EasConstants.tagTable(page));
		}
		parser.setInput(in, null);
		return parser;
	}

	private boolean parseCollection() throws IOException, SyncStatusException,
			MessagingException {
		boolean moreAvailable = false;
		String collectionId = null;
		while (nextTag(EasConstants.SYNC_COLLECTION) != END) {
			switch (currentTag) {
			case EasConstants.SYNC_KEY:
				syncKey = readString();
				break;
			case EasConstants.SYNC_COLLECTION_ID:
				collectionId = readString();
				break;
			case EasConstants.SYNC_STATUS:
				int status = readInt();
				if (status != 1) {
					throw new SyncStatusException(status, collectionId);
				}
				break;
			case EasConstants.SYNC_MORE_AVAILABLE:
				moreAvailable = true;
				skipUnknown();
				break;
			case EasConstants.SYNC_COMMANDS:
				parseSyncBody();
				break;
			case EasConstants.SYNC_RESPONSES:
				parseCollections();
				break;
			default:
				skipUnknown();
				break;
			}
		}
		return moreAvailable;
	}

	/**
	 * The next start tag inside the current element, or END when the element ends. The argument
	 * names the current element for the reader; the end is found by nesting, since every child is
	 * read or skipped whole.
	 */
	protected final int nextTag(int endTag) throws IOException {
		try {
			while (true) {
				int type = parser.next();
				if (type == XmlPullParser.START_TAG) {
					currentTag = Integer.parseInt(parser.getName());
					return currentTag;
				}
				if (type == XmlPullParser.END_TAG || type == XmlPullParser.END_DOCUMENT) {
					return END;
				}
			}
		} catch (XmlPullParserException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The text of the current element (inline, table or opaque data), read up to its end tag.
	 */
	protected final String readString() throws IOException {
		StringBuilder text = new StringBuilder();
		try {
			while (true) {
				int type = parser.nextToken();
				if (type == XmlPullParser.TEXT) {
					text.append(parser.getText());
				} else if (type == WbxmlParser.WAP_EXTENSION
						&& parser.getWapExtensionData() instanceof byte[]) {
					text.append(new String((byte[]) parser.getWapExtensionData(), "UTF-8"));
				} else if (type == XmlPullParser.END_TAG || type == XmlPullParser.END_DOCUMENT) {
					return text.toString();
				}
			}
		} catch (XmlPullParserException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The value of the current element as a number; an empty value is 0.
	 */
	protected final int readInt() throws IOException {
		String value = readString().trim();
		return value.length() == 0 ? 0 : Integer.parseInt(value);
	}

	/**
	 * Skips the current element with all it holds.
	 */
	protected final void skipUnknown() throws IOException {
		int depth = parser.getDepth();
		try {
			int type;
			do {
				type = parser.next();
			} while (type != XmlPullParser.END_DOCUMENT
					&& !(type == XmlPullParser.END_TAG && parser.getDepth() == depth));
		} catch (XmlPullParserException e) {
			throw new IOException(e);
		}
	}

	protected final void skipTag(int tag) throws IOException {
		skipUnknown();
	}

	protected final void skipValue() throws IOException {
		skipUnknown();
	}

	public abstract void parseSyncBody() throws IOException,
			SyncStatusException, MessagingException;

	public abstract void parseCollections() throws IOException;

	public abstract void onParseFinished();

	public abstract void releaseStore();
}
