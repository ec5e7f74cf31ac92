/*
 * Callbacks for the start, the file information and the end of a download.
 */
package net.renrira.secmail.activity.setup;

import net.renrira.secmail.update.RequestFileInfo;

public interface UpdateListener {
    void onDownloadFinish();

    void onDownloadInfo(RequestFileInfo requestFileInfo);

    void onDownloadStart();
}
