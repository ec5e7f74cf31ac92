package net.renrira.secmail.sync.parser;

/**
 * A holder for one parsed attachment, which attachParts turns into a MIME part.
 */
final class Attachment2 {
	final EmailSyncParser owner;
	String contentId;
	String fileName;
	boolean inline;
	String mimeType;
	long size;
	String storeData;

	Attachment2(EmailSyncParser parser) {
		owner = parser;
	}
}
