/*
 * Host callbacks for a nickname dialog: submit passes the input field, a message view and the
 * dialog.
 */
package net.renrira.secmail.fragment;

import android.widget.EditText;
import android.widget.TextView;

public interface NicknameDialogCallback {

	void onNicknameSubmit (EditText input_name_dialog, TextView toast_text,
			NicknameFragmentDialog dialog);

	void onNicknameDismiss(NicknameFragmentDialog dialog);
}
