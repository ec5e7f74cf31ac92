/*
 * Callback through which a retry dialog reports a retry or a cancel.
 */
package net.renrira.secmail.fragment;

public interface RetryCallback {

  public abstract void onRetry();

  public abstract void onCancel();
}
