package net.renrira.secmail.update;

/**
 * Callback for the result of an update check.
 */
public interface UpdateListener {	
    public void onUpdateAvailable(final RequestFileInfo info);
    /**
     * UpdateCheckTask never calls this; its failures end silently.
     */
    public void onUpdateFailed();
}
