/*
 * Callback receiving the dialog and the index of the item clicked in it.
 */
package net.renrira.secmail.fragment;

import android.app.DialogFragment;

public interface AlertItemListener {
  public abstract void onItemClick(DialogFragment dialogfragment, int i);
}
