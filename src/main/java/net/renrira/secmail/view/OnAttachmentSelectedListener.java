/*
 * Receives the Address tag of a tapped attachment view.
 */
package net.renrira.secmail.view;

import net.renrira.secmail.store.Address;

public interface OnAttachmentSelectedListener {
	public void onAttachmentSelected(Address tag);
}
