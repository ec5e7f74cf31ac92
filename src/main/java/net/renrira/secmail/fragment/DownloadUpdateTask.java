/*
 * Prepares an UpdateDownloader for an update file off the UI thread, then hands it to the
 * fragment. doInBackground takes the url, the target path and the thread count as three strings,
 * creates the downloader if none exists yet and calls initBlocks. onPostExecute shows the current
 * progress, stores the downloader in the fragment's downloadTask and starts it only if the
 * fragment's downloading flag is set.
 */
package net.renrira.secmail.fragment;

import android.os.AsyncTask;

import net.renrira.secmail.update.UpdateDownloader;

final class DownloadUpdateTask extends AsyncTask<String, Void, Void> {

  private DownloadUpdateTask(UpdateDownloadDialogFragment updateDownloadDialogFragment) {
    downloader = null;
    url = null;
    fragment = updateDownloadDialogFragment;
  }

  DownloadUpdateTask(UpdateDownloadDialogFragment updateDownloadDialogFragment, byte ignored) {
    this(updateDownloadDialogFragment);
  }

  final UpdateDownloadDialogFragment fragment;
  UpdateDownloader downloader;
  String url;

  private Void downloadFile(String[] params) {
    url = params[0];
    String path = params[1];
    int threadCount = Integer.parseInt(params[2]);
    if (downloader == null) {
      downloader = UpdateDownloader.getInstance(url, path, threadCount, fragment.getActivity(),
          fragment.downloadListener);
    }
    downloader.initBlocks();
    return null;
  }

  private void applyDownloader() {
    fragment.onDownloadProgress(downloader.getProgress());
    fragment.downloadTask = downloader;
    if (fragment.downloading) {
      fragment.downloadTask.start2();
    }
  }

  /**
   * Expects params as url, local path and thread count; fewer than three entries throw
   * ArrayIndexOutOfBoundsException, and a non-numeric third entry throws NumberFormatException in
   * parseInt.
   */
  protected final Void doInBackground(String params[]) {
    url = params[0];
    String path = params[1];
    int threadCount = Integer.parseInt(params[2]);
    if (downloader == null) {
      downloader = UpdateDownloader.getInstance(url, path, threadCount, fragment.getActivity(),
          fragment.downloadListener);
    }
    downloader.initBlocks();
    return null;
  }

  protected final void onPostExecute(Void void1) {
    fragment.onDownloadProgress(downloader.getProgress());
    fragment.downloadTask = downloader;
    if (fragment.downloading) {
      fragment.downloadTask.start2();
    }
  }

  protected final void onPreExecute() {
    super.onPreExecute();
  }
}
