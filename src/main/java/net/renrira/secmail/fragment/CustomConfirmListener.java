/*
 * Callback receiving the dialog and its request value when the positive or negative button is
 * pressed.
 */
package net.renrira.secmail.fragment;

import android.app.DialogFragment;

public interface CustomConfirmListener {

  public abstract void onPositive(DialogFragment dialogfragment, int i);

  public abstract void onNegative(DialogFragment dialogfragment, int i);
}
