/*
 * Callback receiving the dialog, the chosen position and the dialog's id.
 */
package net.renrira.secmail.fragment;

import android.app.DialogFragment;

public interface IntTripleListener {

  public abstract void onTripleSelected(DialogFragment dialogfragment, int i, int j);
}
