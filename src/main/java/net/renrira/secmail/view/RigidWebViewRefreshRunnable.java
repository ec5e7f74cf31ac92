/*
 * Calls performSizeChange on the wrapped RigidWebView whenever it runs.
 */
package net.renrira.secmail.view;

final class RigidWebViewRefreshRunnable implements Runnable
{

    public void run()
    {
        webView.performSizeChange();
    }

	final RigidWebView webView;

	RigidWebViewRefreshRunnable(RigidWebView wv)
    {
        super();
        this.webView=wv;
    }

}
