/*
 * Makes the back key on the update download dialog call the fragment's cancelDownload. Returning
 * true consumes the key, so the dialog's default back handling does not run, while other keys pass
 * through.
 */
package net.renrira.secmail.fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class UpdateDownloadKeyListener implements android.content.DialogInterface.OnKeyListener {

  UpdateDownloadKeyListener(UpdateDownloadDialogFragment updateDownloadDialogFragment) {
    fragment = updateDownloadDialogFragment;
  }

  final UpdateDownloadDialogFragment fragment;

  public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
    boolean result = false;
    if (KeyEvent.KEYCODE_BACK == keyCode) {
      result = true;
      fragment.cancelDownload();
    }
    return result;
  }
}
