package net.renrira.secmail.view;

import net.renrira.secmail.mail.Address;

public interface OnAttachmentSelectedListener {
	public void onAttachmentSelected(Address tag);
}
