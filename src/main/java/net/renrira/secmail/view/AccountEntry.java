/*
 * Holds an address with a count, tied to the QAccountEditText that created it.
 */
package net.renrira.secmail.view;

public final class AccountEntry {

	final QAccountEditText owner;
	public int count;
	public String address;

	public AccountEntry(QAccountEditText qaetext, String address, int count) {
		owner = qaetext;
		this.address = address;
		this.count = count;
	}
}
