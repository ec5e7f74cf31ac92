package net.renrira.secmail.sync.parser;

/**
 * An item or a collection of a Sync response came with a status other than 1 (success).
 */
public class SyncStatusException extends Exception {
	private static final long serialVersionUID = 1L;

	public final int status;
	/**
	 * The server id of the item, or the collection id for a collection status.
	 */
	public final String message;

	public SyncStatusException(int status, String message) {
		super("Sync status " + status + " for " + message);
		this.status = status;
		this.message = message;
	}
}
