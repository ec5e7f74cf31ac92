/*
 * Parses a tag-based mail sync response into local messages, using the inherited nextTag,
 * readString, readInt and skipUnknown with currentTag holding the tag just read. parseCollections
 * and parseSyncBody dispatch on that tag: message elements go through parseMessage into
 * addedMessages, id lists into deletedIds, flag changes into changedMessages, and per-id statuses
 * into keyMap. Each nested reader loops until nextTag with its own ending tag returns 3 and skips
 * any tag it does not handle, so the stream position stays in step with the element nesting. After
 * parsing, getMessages merges the three lists into one list of LocalMessage objects and getKeyMap
 * exposes the statuses.
 */
package net.renrira.secmail.sync.parser;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.renrira.secmail.Account;
import net.renrira.secmail.helper.Logger;
import net.renrira.secmail.store.Address;
import net.renrira.secmail.store.Flag;
import net.renrira.secmail.store.MessagingException;
import net.renrira.secmail.store.RecipientType;
import net.renrira.secmail.settings.check.LocalFolder;
import net.renrira.secmail.settings.check.LocalMessage;
import net.renrira.secmail.store.mime.MimeBodyPart;
import net.renrira.secmail.store.mime.MimeMessage;
import net.renrira.secmail.store.mime.MimeMultipart;
import net.renrira.secmail.store.mime.TextBody;

/**
 * 解析邮件同步
 * 
 */
public final class EmailSyncParser extends SyncParser {
	public static final int TAG_ADD = 1;
	public static final int TAG_DELETE = 3;
	public static final int TAG_CHANGE = 4;
	public static final int TAG_FETCH = 5;
	public static final int TAG_COLLECTION = 6;
	public static final int TAG_SERVER_ID = 7;
	public static final int TAG_STATUS = 8;
	public static final int TAG_SYNC_KEY = 9;
	public static final int TAG_ROOT = 12;
	public static final int TAG_BODY = 13;
	public static final int TAG_MORE_AVAILABLE = 14;
	public static final int TAG_COMMANDS = 15;
	public static final int TAG_RESPONSE = 16;

	private static final int STATE_ONE = 1;
	private static final int STATE_TWO = 2;
	private static final int STATE_THREE = 3;

	/**
	 * Parsed new messages as LocalMessage objects, in stream order; getMessages puts them first in
	 * its result.
	 */
	private ArrayList addedMessages = new ArrayList();
	/**
	 * Server ids, as Strings, of messages to remove: filled by parseIds and by status 8 failures
	 * caught in parseCollections.
	 */
	private ArrayList deletedIds = new ArrayList();
	/**
	 * ServerChange records from parseChanges, turned into delta-only messages by getMessages.
	 */
	private ArrayList changedMessages = new ArrayList();
	/**
	 * Set when a body of the response being parsed came truncated.
	 */
	private boolean partialDownload = false;
	/**
	 * Server id to Integer status from parseServerKey; a later entry for the same id replaces the
	 * earlier one.
	 */
	private final Map keyMap = new HashMap();

	public EmailSyncParser(InputStream in, LocalFolder store, Account account) {
		super(in, store, account);
	}

	/**
	 * True when any of the three result lists holds an entry.
	 */
	private boolean hasChanges() {
		return !addedMessages.isEmpty() || !changedMessages.isEmpty()
				|| !deletedIds.isEmpty();
	}

	private boolean hasPartialDownload() {
		return partialDownload;
	}

	@Override
	public final boolean hasMoreData() throws IOException,
			SyncStatusException, MessagingException {
		// Cleared before delegating so a value left from an earlier call cannot carry over; the
		// result is true when super reports more data or when the flag is set again by the time
		// super returns.
		partialDownload = false;
		return super.hasMoreData() || partialDownload;
	}

	@Override
	public final void onParseFinished() {
	}

	@Override
	public final void releaseStore() {
		// Looks up the folder of the same name in the account's local store, opens it and closes
		// it in finally; close runs only if the lookup returned a folder, and any exception is
		// printed, not rethrown.
		LocalFolder folder = null;
		try {
			folder = (LocalFolder) account.getLocalStore().getFolder(
					store.getName());
			folder.open();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (folder != null) {
				folder.close();
			}
		}
	}

	@Override
	public final void parseSyncBody() throws IOException,
			SyncStatusException, MessagingException {
		// Reads child tags until nextTag(22) returns 3: tag 7 elements become added messages, tags
		// 9 and 0x21 become id lists to delete (each ended by its own tag), tag 8 becomes flag
		// changes, and anything else is skipped whole.
		while (nextTag(22) != 3) {
			if (currentTag == TAG_SERVER_ID)
				parseMessage(addedMessages);
			else if (currentTag == TAG_SYNC_KEY || currentTag == 0x21)
				parseIds(deletedIds, currentTag);
			else if (currentTag == TAG_STATUS) {
				Logger.e("EmailSyncParser", "sync change");
				parseChanges(changedMessages);
			} else
				skipUnknown();
		}
	}

	private void parseChanges(ArrayList list) throws IOException {
		// Holds the id from a tag 13 child; it must come before a tag 29 block or that change is
		// recorded with a null id, and it is reused for every later block until another tag 13
		// replaces it.
		String serverId = null;
		while (nextTag(TAG_STATUS) != 3) {
			switch (currentTag) {
			case TAG_BODY:
				serverId = readString();
				continue;
			case 29:
				// Each stays null when its tag is absent, so getMessages leaves that flag
				// untouched; tag 149 with value 1 gives true, any other value false.
				Boolean seen = null;
				Boolean flagged = null;
				while (nextTag(29) != 3) {
					switch (currentTag) {
					case 149:
						seen = Boolean.valueOf(readInt() == 1);
						break;
					case 186:
						flagged = parseBooleanFlag();
						break;
					default:
						skipUnknown();
						break;
					}
				}
				// One ServerChange is recorded per tag 29 block.
				list.add(new ServerChange(this, serverId, seen, flagged));
				continue;
			default:
				skipUnknown();
				break;
			}
		}
	}

	@Override
	public final void parseCollections() throws IOException {
		// Only the listed tags are handled here. Any other tag is skipped whole.
		while (nextTag(TAG_COLLECTION) != 3) {
			// Tags 7, 8 and 9 each carry a server id and a status, which go into keyMap.
			if (currentTag == TAG_SERVER_ID || currentTag == TAG_STATUS
					|| currentTag == TAG_SYNC_KEY) {
				Logger.e("EmailSyncParser", "tag: %d", currentTag);
				parseServerKey(currentTag);
			} else if (currentTag == 10) {
				try {
					// A status other than 1 makes parseMessage throw after the element is
					// consumed; with status 8 the message's uid goes to deletedIds, any other
					// status drops the message. A MessagingException is printed and the message
					// dropped, and parsing goes on with the next tag.
					parseMessage(addedMessages);
				} catch (SyncStatusException e) {
					if (e.status == 8)
						deletedIds.add(e.message);
				} catch (MessagingException e) {
					e.printStackTrace();
				}
			} else
				skipUnknown();
		}
	}

	private void parseServerKey(int type) throws IOException {
		String serverId = null;
		// -1 marks a status not yet read; keyMap gets an entry only when both the id and the
		// status were seen.
		int status = -1;
		while (nextTag(type) != 3) {
			if (currentTag == TAG_MORE_AVAILABLE)
				status = readInt();
			else if (currentTag == TAG_BODY)
				serverId = readString();
			else
				skipUnknown();
		}
		if ((serverId != null) && (status != -1))
			keyMap.put(serverId, status);
	}

	public final Map getKeyMap() {
		return keyMap;
	}

	/**
	 * Builds a multipart with one part per ParsedAttachment, then appends a part with the
	 * message's own content type and transfer encoding and makes the multipart the message body.
	 * The message is then flagged partly rather than fully downloaded. Any exception is printed,
	 * not rethrown.
	 */
	private static void attachParts(LocalMessage message, List list) {
		int len = list.size();
		try {
			if (len > 0) {
				MimeMultipart multipart = new MimeMultipart();
				Iterator it = list.iterator();
				while (it.hasNext()) {
					ParsedAttachment attachment = (ParsedAttachment) it.next();
					MimeBodyPart body = new MimeBodyPart();
					if (attachment.fileName != null) {
						// Parameters are joined with CRLF and a space; for a file a.pdf of 1200
						// bytes the disposition reads attachment; filename="a.pdf"; size=1200
						// across three lines.
						body.setHeader("Content-Type", String.format(
								"%s;\r\n name=\"%s\"", new Object[] {
										attachment.mimeType, attachment.fileName }));
						if (attachment.inline) {
							// contentId is non-null only when the server sent a non-empty one for
							// an inline attachment, as set in parseAttachments.
							body.setHeader("Content-ID", attachment.contentId);
							body.setHeader("Content-Disposition", String.format(
									"%s;\r\n filename=\"%s\";\r\n size=%d",
									new Object[] {
											"inline",
											attachment.fileName,
											Long.valueOf(attachment.size)}));
						} else {
							body.setHeader("Content-Disposition", String.format(
									"%s;\r\n filename=\"%s\";\r\n size=%d",
									new Object[] { "attachment",
											attachment.fileName,
											Long.valueOf(attachment.size) }));
						}
					} else {
						body.setHeader("Content-Type", attachment.mimeType);
						body.setHeader("Content-Disposition", String.format(
								"%s;\r\n size=%d", new Object[] { "attachment",
										Long.valueOf(attachment.size) }));
					}
					// The path read from tag 135 or 1105 is kept in this header.
					body.setHeader("X-Android-Attachment-StoreData",
							attachment.storeData);

					multipart.addBodyPart(body);
				}
				if (multipart.getCount() > 0) {
					message.setFlag(Flag.X_DOWNLOADED_FULL, false);
					message.setFlag(Flag.X_DOWNLOADED_PARTIAL, true);
					MimeBodyPart body = new MimeBodyPart(
							message.getContentType(),
							message.getContentTransferEncoding());
					multipart.addBodyPart(body);
					message.setBody(multipart);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Derives a MIME type from the file extension: Report.PDF gives the platform type for pdf, an
	 * unknown xyz gives application/xyz, and a name with no dot, a leading dot only (.bashrc) or a
	 * trailing dot (archive.) gives application/octet-stream.
	 */
	private static String guessMimeType(String paramString) {
		String ext = null;
		int k = paramString.lastIndexOf('.');
		if ((k > 0) && (k < paramString.length() - 1))
			ext = paramString.substring(k + 1).toLowerCase(Locale.US);
		String result;
		if (ext == null)
			result = "application/octet-stream";
		else {
			result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			if (result == null) {
				result = "application/" + ext;
			}
		}
		return result;
	}

	private void parseMessage(ArrayList list) throws IOException,
			SyncStatusException, MessagingException {
		LocalFolder store1 = store;
		LocalMessage message = new LocalMessage(null, store1);
		// Defaults to 1; any other value read from tag 14 makes the method throw only after the
		// whole element is consumed, which keeps the stream in step.
		int status = 1;

		while (nextTag(TAG_SERVER_ID) != 3) {
			switch (currentTag) {
			case TAG_BODY:
				message.setUid(readString());
				break;
			case TAG_MORE_AVAILABLE:
				status = readInt();
				break;
			case 29:
				// Tag 29 holds the message fields; its own tag value ends the inner loop.
				int applicationDataTag = currentTag;
				ArrayList attachList = new ArrayList();
				boolean isPartial = false;
				while (nextTag(applicationDataTag) != 3) {
					switch (currentTag) {
					case 134:
					case 1102:
						parseAttachments(attachList);
						break;
					case 183:
						// Takes effect only if it comes before tag 182 in the stream, since 182
						// reads isPartial at that moment.
						isPartial = readInt() == 1;
						break;
					case 140:
						setTextBody(message, readString(), "text/plain");
						break;
					case 143:
						// Expects fixed positions of the form YYYY-MM-DDTHH:MM:SS; a shorter
						// string throws StringIndexOutOfBoundsException and non-digits
						// NumberFormatException, neither caught here. Month is reduced by one
						// because GregorianCalendar months start at 0.
						String dateStr = readString();
						int year = Integer.parseInt(dateStr.substring(0, 4));
						int month = Integer
								.parseInt(dateStr.substring(5, 7)) - 1;
						int day = Integer.parseInt(dateStr.substring(8, 10));
						int hour = Integer.parseInt(dateStr.substring(11, 13));
						int minino = Integer
								.parseInt(dateStr.substring(14, 16));
						int second = Integer
								.parseInt(dateStr.substring(17, 19));
						GregorianCalendar localCalendar = new GregorianCalendar(
								year, month, day, hour, minino, second);
						// The zone is set before getTimeInMillis first computes the time, so the
						// fields are read as GMT rather than the device zone.
						localCalendar.setTimeZone(TimeZone
								.getTimeZone("GMT"));
						long l = localCalendar.getTimeInMillis();
						Date date = new Date(l);
						message.setSentDate(date);
						message.setInternalDate(date);
						break;
					case 147:
						readString();
						break;
					case 150:
						String to = readString();
						message.addRecipients(RecipientType.TO,
								Address.parse(to));
						break;
					case 148:
						message.setSubject(readString());
						break;
					case 149:
						message.setFlag(Flag.SEEN, readInt() == 1);
						break;
					case 162:
						skipTag(currentTag);
						break;
					case 151:
						String cc = readString();
						message.addRecipients(RecipientType.CC,
								Address.parse(cc));
						break;
					case 182:
						// When partial, the raw text is read and discarded, the message is flagged
						// partly downloaded, and partialDownload makes hasMoreData return true.
						if (isPartial) {
							readString();
							message.setFlag(Flag.X_DOWNLOADED_PARTIAL, true);
							partialDownload = true;
						} else {
							String rawMime = readString();
							try {
								// getBytes uses the platform default charset; a MIME parse failure
								// is rethrown as IOException and ends parsing of the stream.
								byte[] bytes = rawMime.getBytes();
								ByteArrayInputStream inputStream = new ByteArrayInputStream(
										bytes);
								message.setBody(new MimeMessage(
										inputStream).getBody());
							} catch (MessagingException e) {
								throw new IOException(e);
							}
						}
						break;
					case 181:
						readString();
						break;
					case 1419:
						// Values 1 and 2 set ANSWERED, 3 sets FORWARDED, any other value changes
						// no flag.
						int mark = readInt();
						if (mark == 1 || mark == 2) {
							message.setFlag(Flag.ANSWERED, true);
						} else if (mark == 3) {
							message.setFlag(Flag.FORWARDED, true);
						}
						break;
					case 186:
						// parseBooleanFlag never returns null, so unboxing here cannot fail.
						Boolean flag = parseBooleanFlag();
						message.setFlag(Flag.FLAGGED, flag.booleanValue());
						break;
					case 1098:
						parseBody(message);
						break;
					case 152:
						String from = readString();
						// Only the first parsed address becomes the sender; a null or empty result
						// leaves From unset.
						Address[] addresses = Address.parse(from);
						if ((addresses != null) && (addresses.length > 0)) {
							message.setFrom(addresses[0]);
						}
						break;
					case 153:
						String replyTo = readString();
						message.setReplyTo(Address.parse(replyTo));
						break;
					case 1417:
						skipValue();
						break;
					case 1418:
						skipValue();
						break;
					case 1544:
						skipTag(currentTag);
						break;
					default:
						skipUnknown();
						break;
					}
				}
				// Running after the field loop means the last multipart part takes the content
				// type left by any body tag in this block.
				if (attachList.size() > 0) {
					attachParts(message, attachList);
				}
				break;
			default:
				skipUnknown();
				break;
			}
		}
		if (status != 1) {
			String name = message.getUid();
			// The uid travels in the exception so parseCollections can queue it for deletion when
			// the status is 8.
			SyncStatusException exception = new SyncStatusException(status, name);
			throw exception;
		}
		list.add(message);
	}

	/**
	 * Replaces the message body with the body parsed from the MIME text, bytes taken in the
	 * default charset; a MessagingException is rethrown wrapped in IOException.
	 */
	private static void parseRawMime(LocalMessage message, String rawMime)
			throws IOException {
		try {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(
					rawMime.getBytes());
			message.setBody(new MimeMessage(inputStream).getBody());
		} catch (MessagingException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Reads a body element ended by tag 140: tag 1094 gives the format and 1099 the text. Format
	 * "2" stores the text as text/html, any other value or a missing format as text/plain, and a
	 * missing 1099 stores an empty string.
	 */
	private void parseBody(LocalMessage msg) throws IOException {
		String body = "";
		String format = "1";
		while (nextTag(140) != 3) {
			switch (currentTag) {
			case 1094:
				format = readString();
				break;
			case 1099:
				body = readString();
				break;
			default:
				skipUnknown();
				break;
			}
		}
		if (format.equals("2")) {
			setTextBody(msg, body, "text/html");
		} else {
			setTextBody(msg, body, "text/plain");
		}
	}

	/**
	 * Sets the message's Content-Type header and body, then marks it fully downloaded; exceptions
	 * are printed, so on failure the message may keep its earlier body and flags.
	 */
	private static void setTextBody(LocalMessage message, String text,
			String mimeType) {
		try {
			TextBody body = new TextBody(text);
			message.setHeader("Content-Type", mimeType);
			message.setBody(body);
			message.setFlag(Flag.X_DOWNLOADED_FULL, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the same fields as the tag 29 branch of parseMessage for a block ended by the given
	 * tag, with flag1 as the partial marker that must precede tag 182.
	 */
	private void parseApplicationData(LocalMessage localMessage, int end)
			throws IOException, MessagingException {
		ArrayList attachList = new ArrayList();
		boolean flag1 = false;
		while (nextTag(end) != 3) {
			switch (currentTag) {
			case 134:
			case 1102:
				parseAttachments(attachList);
				break;
			case 140:
				setTextBody(localMessage, readString(), "text/plain");
				break;
			case 143:
				String dateStr = readString();
				int year = Integer.parseInt(dateStr.substring(0, 4));
				int month = Integer.parseInt(dateStr.substring(5, 7)) - 1;
				int day = Integer.parseInt(dateStr.substring(8, 10));
				int hour = Integer.parseInt(dateStr.substring(11, 13));
				int minute = Integer.parseInt(dateStr.substring(14, 16));
				int second = Integer.parseInt(dateStr.substring(17, 19));
				GregorianCalendar calendar = new GregorianCalendar(year,
						month, day, hour, minute, second);
				calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
				Date d = new Date(calendar.getTimeInMillis());
				localMessage.setSentDate(d);
				localMessage.setInternalDate(d);
				break;
			case 147:
				readString();
				break;
			case 148:
				String subject = readString();
				localMessage.setSubject(subject);
				break;
			case 149:
				int flag4 = readInt();
				localMessage.setFlag(Flag.SEEN, flag4 == 1);
				break;
			case 150:
				String to = readString();
				Address[] addresses = Address.parse(to);
				localMessage.addRecipients(RecipientType.TO, addresses);
				break;
			case 151:
				String cc = readString();
				Address[] ccAddr = Address.parse(cc);
				localMessage.addRecipients(RecipientType.CC, ccAddr);
				break;
			case 152:
				String from = readString();
				Address[] fromAddr = Address.parse(from);
				if ((fromAddr != null) && (fromAddr.length > 0)) {
					localMessage.setFrom(fromAddr[0]);
				}
				break;
			case 153:
				String replayTo = readString();
				Address[] replayAddr = Address.parse(replayTo);
				localMessage.setReplyTo(replayAddr);
				break;
			case 162:
				skipTag(currentTag);
				break;
			case 181:
				readString();
				break;
			case 182:
				if (flag1) {
					readString();
					localMessage.setFlag(Flag.X_DOWNLOADED_PARTIAL, true);
					partialDownload = true;
				} else {
					String mimeStr = readString();
					parseRawMime(localMessage, mimeStr);
				}
				break;
			case 183:
				boolean flag2 = readInt() == 1;
				flag1 = flag2;
				break;
			case 186:
				Boolean flag3 = parseBooleanFlag();
				localMessage.setFlag(Flag.FLAGGED, flag3.booleanValue());
				break;
			case 1098:
				parseBody(localMessage);
				break;
			case 1417:
				skipValue();
				break;
			case 1418:
				skipValue();
				break;
			case 1419:
				int f = readInt();
				if ((f == 1) || (f == 2)) {
					localMessage.setFlag(Flag.ANSWERED, true);
				} else if (f == 3) {
					localMessage.setFlag(Flag.FORWARDED, true);
				}
				break;
			case 1544:
				skipTag(currentTag);
				break;
			default:
				skipUnknown();
				break;
			}
		}
		if (attachList.size() > 0) {
			attachParts(localMessage, attachList);
		}
	}

	/**
	 * Reads one attachment element ended by tag 133 into a ParsedAttachment, with the same field
	 * rules as the inner loop of parseAttachments.
	 */
	private void parseAttachment(ArrayList attchList) throws IOException {
		String fileName = null;
		String size = null;
		String filePath = null;
		boolean inline = false;
		String contentId = null;
		while (nextTag(133) != 3) {
			switch (currentTag) {
			case 135:
			case 1105:
				filePath = readString();
				break;
			case 136:
			case 1100:
				size = readString();
				break;
			case 144:
			case 1104:
				fileName = readString();
				break;
			case 1107:
				contentId = readString();
				break;
			case 1109:
				boolean n = (readInt() == STATE_ONE);
				inline = n;
				break;
			default:
				skipUnknown();
				break;
			}
		}
		// An attachment missing a name, size or path is dropped without error; a size that is not
		// a decimal number throws NumberFormatException out of the parser.
		if ((fileName != null) && (size != null) && (filePath != null)) {
			ParsedAttachment attachment = new ParsedAttachment(this);
			attachment.size = Long.parseLong(size);
			attachment.fileName = fileName;
			attachment.storeData = filePath;
			int i = fileName.lastIndexOf('.');
			String ext = null;
			if ((i > 0) && (i < fileName.length() - 1))
				ext = fileName.substring(i + 1).toLowerCase(Locale.US);
			String mime;
			if (ext == null)
				mime = "application/octet-stream";
			else {
				mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
				if (mime == null) {
					mime = "application/" + ext;
				}
			}
			attachment.mimeType = mime;
			attachment.inline = inline;
			if ((attachment.inline) && (!TextUtils.isEmpty(contentId))) {
				attachment.contentId = contentId;
			}
			attchList.add(attachment);
		}

	}

	/**
	 * Reads a list ended by tag 134; each 133 or 1103 child yields at most one ParsedAttachment
	 * appended to attchList. Paired tags (135/1105, 136/1100, 144/1104) feed the same field, and a
	 * later one overwrites an earlier one.
	 */
	private void parseAttachments(ArrayList attchList) throws IOException {
		while (nextTag(134) != 3) {
			switch (currentTag) {
			case 133:
			case 1103:
				String fileName = null;
				String size = null;
				String filePath = null;
				boolean inline = false;
				String contentId = null;
				while (nextTag(133) != 3) {
					switch (currentTag) {
					case 135:
					case 1105:
						filePath = readString();
						break;
					case 136:
					case 1100:
						size = readString();
						break;
					case 144:
					case 1104:
						fileName = readString();
						break;
					case 1107:
						contentId = readString();
						break;
					case 1109:
						// Inline only when the value equals STATE_ONE, which is 1.
						boolean n = (readInt() == STATE_ONE);
						inline = n;
						break;
					default:
						skipUnknown();
						break;
					}
				}
				if ((fileName != null) && (size != null) && (filePath != null)) {
					ParsedAttachment attachment = new ParsedAttachment(this);
					attachment.size = Long.parseLong(size);
					attachment.fileName = fileName;
					attachment.storeData = filePath;
					// Same derivation as guessMimeType: photo.JPG looks up jpg, while a name
					// without a usable extension gets application/octet-stream.
					int i = fileName.lastIndexOf('.');
					String ext = null;
					if ((i > 0) && (i < fileName.length() - 1))
						ext = fileName.substring(i + 1).toLowerCase(Locale.US);
					String mime;
					if (ext == null)
						mime = "application/octet-stream";
					else {
						mime = MimeTypeMap.getSingleton()
								.getMimeTypeFromExtension(ext);
						if (mime == null) {
							mime = "application/" + ext;
						}
					}
					attachment.mimeType = mime;
					attachment.inline = inline;
					// A content id is kept only for inline parts and only when non-empty, so
					// attachParts writes Content-ID just in that case.
					if ((attachment.inline) && (!TextUtils.isEmpty(contentId)))
						attachment.contentId = contentId;
					attchList.add(attachment);
				}
				break;
			default:
				skipUnknown();
				break;
			}
		}
	}

	/**
	 * Like one tag 29 block in parseChanges, for a caller that already holds the server id.
	 */
	private void parseChange(ArrayList list, String serverId) throws IOException {
		Boolean seen = null;
		Boolean flagged = null;
		while (nextTag(29) != 3) {
			switch (currentTag) {
			case 149:
				seen = Boolean.valueOf(readInt() == 1);
				break;
			case 186:
				flagged = parseBooleanFlag();
				break;
			default:
				skipUnknown();
				break;
			}
		}
		list.add(new ServerChange(this, serverId, seen, flagged));
	}

	/**
	 * Collects every tag 13 string in a list ended by the given tag; duplicates are kept as
	 * separate entries.
	 */
	private void parseIds(ArrayList list, int end) throws IOException {
		while (nextTag(end) != 3) {
			switch (currentTag) {
			case TAG_BODY:
				String id = readString();
				list.add(id);
				break;
			default:
				skipUnknown();
				break;
			}
		}
	}

	/**
	 * Returns false unless a child tag 187 reads 2: a value of 1 gives false, and with several 187
	 * children the last one wins.
	 */
	private Boolean parseBooleanFlag() throws IOException {
		Boolean flag = Boolean.valueOf(false);
		while (nextTag(186) != 3) {
			switch (currentTag) {
			case 187:
				boolean n = (readInt() == 2);
				flag = Boolean.valueOf(n);
				break;
			default:
				skipUnknown();
				break;
			}
		}
		return flag;
	}
	
	public static boolean isSyncType(int type) {
		// True only for 5 and 16.
		return (type == 5) || (type == 16);
	}

	/**
	 * Builds a new list on each call: added messages first, then one delta-only message per
	 * change, then one delta-only DELETED message per id.
	 */
	public final List getMessages() throws MessagingException {
		List result = new ArrayList();
		result.addAll(addedMessages);
		Iterator ite = changedMessages.iterator();
		while (ite.hasNext()) {
			ServerChange changed = (ServerChange) ite.next();
			// A fresh LocalMessage carrying only the server id and X_DELTA_ONLY, plus SEEN or
			// FLAGGED only when that value was sent.
			LocalMessage msg = new LocalMessage(changed.serverId, store);
			msg.setFlag(Flag.X_DELTA_ONLY, true);
			if (changed.seen != null) {
				msg.setFlag(Flag.SEEN, changed.seen.booleanValue());
			}
			if (changed.flagged != null) {
				msg.setFlag(Flag.FLAGGED, changed.flagged.booleanValue());
			}
			result.add(msg);
		}
		ite = deletedIds.iterator();
		while (ite.hasNext()) {
			String id = (String) ite.next();
			// Deletions carry no fields beyond the id and the two flags.
			LocalMessage msg = new LocalMessage(id, store);
			msg.setFlag(Flag.X_DELTA_ONLY, true);
			msg.setFlag(Flag.DELETED, true);
			result.add(msg);
		}
		return result;
	}
}
