/*
 * Holds one attachment's fields from EmailSyncParser until attachParts turns them into MIME parts.
 */
package net.renrira.secmail.sync.parser;

final class ParsedAttachment {
	final EmailSyncParser owner;
	String contentId;
	String fileName;
	boolean inline;
	String mimeType;
	long size;
	String storeData;

	ParsedAttachment(EmailSyncParser parser) {
		owner = parser;
	}
}
