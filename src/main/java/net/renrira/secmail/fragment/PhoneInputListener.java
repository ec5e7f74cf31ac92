/*
 * Callback receiving the dialog and the trimmed text entered into it.
 */
package net.renrira.secmail.fragment;

import android.app.DialogFragment;

public interface PhoneInputListener {
  public abstract void onPhoneInput(DialogFragment dialogfragment, String s);
}
