/*
 * Callback through which a confirmation dialog reports confirm or cancel to its activity.
 */
package net.renrira.secmail.fragment;

public interface ConfirmationCallback {

  public abstract void onConfirm();

  public abstract void onCancel();
}
