/*
 * Pushes the current progress of the fragment's downloadTask into the fragment's progress display,
 * and does nothing while no downloader has been assigned.
 */
package net.renrira.secmail.fragment;

final class UpdateProgressRunnable implements Runnable {

  UpdateProgressRunnable(UpdateProgressHandler updateProgressHandler) {
    handler = updateProgressHandler;
  }

  final UpdateProgressHandler handler;

  public final void run() {
    if (handler.fragment.downloadTask != null)
      handler.fragment.onDownloadProgress(handler.fragment.downloadTask.getProgress());
  }
}
