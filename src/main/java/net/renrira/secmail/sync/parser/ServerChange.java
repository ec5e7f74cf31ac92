/*
 * Records one flag change per server id; a null seen or flagged means that value was not sent.
 */
package net.renrira.secmail.sync.parser;

final class ServerChange {
	final EmailSyncParser owner;
	Boolean flagged;
	String serverId;
	Boolean seen;

	ServerChange(EmailSyncParser parser, String id, Boolean isSeen,
			Boolean isFlagged) {
		owner = parser;
		serverId = id;
		seen = isSeen;
		flagged = isFlagged;
	}
}
