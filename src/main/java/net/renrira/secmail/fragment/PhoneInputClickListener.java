/*
 * On click, reads the text of the given field with surrounding whitespace trimmed and passes it
 * with the dialog to the dialog's PhoneInputListener; nothing happens when no listener is set, and
 * this click does not dismiss the dialog itself.
 */
package net.renrira.secmail.fragment;

import android.view.View;
import android.widget.EditText;

final class PhoneInputClickListener implements View.OnClickListener {

  PhoneInputClickListener(CustomInputPhoneDialog custominputphonedialog, int i, EditText edittext) {
    dialog = custominputphonedialog;
    requestCode = i;
    editText = edittext;
  }

  private final int requestCode;
  private final EditText editText;
  final CustomInputPhoneDialog dialog;

  public final void onClick(View view) {
    PhoneInputListener callback = dialog.getListener();
    if (callback != null) {
      callback.onPhoneInput(dialog, editText.getText().toString().trim());
    }
  }
}
