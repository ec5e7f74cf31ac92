/*
 * Handler that, for messages whose what is 1, posts an UpdateProgressRunnable so the fragment's
 * progress display is refreshed from its downloader on this handler's thread; other messages are
 * ignored.
 */
package net.renrira.secmail.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak")
final class UpdateProgressHandler extends Handler {

  final UpdateDownloadDialogFragment fragment;

  private UpdateProgressHandler(UpdateDownloadDialogFragment updateDownloadDialogFragment) {
    fragment = updateDownloadDialogFragment;
  }

  UpdateProgressHandler(UpdateDownloadDialogFragment updateDownloadDialogFragment, byte ignored) {
    this(updateDownloadDialogFragment);
  }

  private void refreshProgress() {
    post(new UpdateProgressRunnable(UpdateProgressHandler.this));
  }

  public final void handleMessage(Message msg) {
    super.handleMessage(msg);
    if (msg.what == 1) {
      int progress = msg.arg1;
      post(new UpdateProgressRunnable(this));
    }
  }
}
