/*
 * Notified after a token object is added to or removed from the view.
 */
package net.renrira.secmail.view;

public interface TokenListener
{

    public abstract void onTokenAdded();

    public abstract void onTokenRemoved();
}
