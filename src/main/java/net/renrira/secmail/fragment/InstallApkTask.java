/*
 * Checks a downloaded update APK in the background and, if it passes, starts the system package
 * installer. onPreExecute shows a progress dialog and registers this task as its dismiss listener,
 * so dismissing the dialog cancels the task. doInBackground removes the download record for the
 * file's url, checks that the file exists and matches its checksum through FileVerifier, and
 * resolves its canonical path. onPostExecute launches an ACTION_VIEW intent for the APK or shows
 * the error and relabels the update buttons, then dismisses the dialog and pops the back stack.
 */
package net.renrira.secmail.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

import net.renrira.secmail.R;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.helper.FileVerifier;
import net.renrira.secmail.update.DownloadDatabase;
import net.renrira.secmail.view.ToastHelper;

final class InstallApkTask extends AsyncTask<Void, Void, Boolean> implements
    ProgressDialogCallback {

  private static final String DIALOG_TAG = "tag_dialog_install_app";
  private ProgressDialogFragment progressDialog;
  private String errorMessage = null;
  private String apkPath;

  final UpdateDownloadDialogFragment fragment;

  private InstallApkTask(UpdateDownloadDialogFragment updateDownloadDialogFragment) {
    fragment = updateDownloadDialogFragment;
  }

  InstallApkTask(UpdateDownloadDialogFragment updateDownloadDialogFragment, byte ignored) {
    this(updateDownloadDialogFragment);
  }

  /**
   * Returns true when the file is ready to install, false when it is missing, fails verification
   * or cannot be resolved, and null when the task was cancelled; isCancelled is checked between
   * the slower steps so a cancel stops the work early.
   */
  private Boolean verifyApkFile() {
    boolean result = false;
    if (isCancelled())
      return null;

    File file = new File(fragment.fileInfo.localFilePath);
    DownloadDatabase downloadDatabase = DownloadDatabase.getInstance(fragment.getActivity());
    // The record for this url is deleted before the existence check, so it is removed on every
    // path that gets past the first cancel check.
    downloadDatabase.deleteByUrl(fragment.fileInfo.url);
    if (!file.exists()) {
      return false;
    } else {
      if (isCancelled())
        return null;

      // The buffer passed to FileVerifier becomes the error text shown when verification fails.
      StringBuffer stringBuffer = new StringBuffer();
      if (!FileVerifier.verify(fragment.getActivity(), fragment.fileInfo.checksum, file,
          stringBuffer)) {
        // On a checksum mismatch the running download is paused, the file deleted and a new
        // download started before false is returned.
        if (fragment.downloadTask != null) {
          fragment.downloadTask.pause();
        }
        fragment.deleteFile();
        fragment.updateLastDownload();
        fragment.startDownload();

        errorMessage = stringBuffer.toString();
        return result;
      }

      if (!fragment.forceUpdate)
        ((Secmail) fragment.getActivity().getApplication()).onUpdateChecked();

      if (isCancelled()) {
        return null;
      } else {
        try {
          apkPath = file.getCanonicalPath();
        } catch (IOException ioexception) {
          ioexception.printStackTrace();
          errorMessage = "文件打开错误，请重新下载";
          return false;
        }
        result = true;
        return result;
      }
    }
  }

  private void handleVerifyResult(Boolean boolean1) {
    if (boolean1 == null) {
      progressDialog.dismiss();
      fragment.getFragmentManager().popBackStack();
    } else {
      if (boolean1.booleanValue()) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(Uri.parse((new StringBuilder("file://")).append(apkPath).toString()),
            "application/vnd.android.package-archive");
        fragment.startActivity(intent);

        fragment.clickToUpdateButton
            .setText(R.string.update_download_finish);
        fragment.updateButton.setText(R.string.update_download_finish);
      } else {
        if (errorMessage != null) {
          ToastHelper.getInstance(fragment.getActivity()).showLong(
              errorMessage);
        }

        fragment.clickToUpdateButton.setText(R.string.re_update);
        fragment.updateButton.setText(R.string.re_update);
      }
      progressDialog.dismiss();
      fragment.getFragmentManager().popBackStack();
    }
  }

  @Override
  public final void onProgressDialogDismissed(ProgressDialogFragment progressdialogfragment) {
    cancel(true);
  }

  protected final Boolean doInBackground(Void avoid[]) {
    return verifyApkFile();
  }

  protected final void onPostExecute(Boolean boolean1) {
    if (boolean1 != null) {
      if (boolean1.booleanValue()) {
        // ACTION_VIEW with the package-archive MIME type hands the APK to the system installer.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(Uri.parse((new StringBuilder("file://")).append(apkPath).toString()),
            "application/vnd.android.package-archive");
        fragment.startActivity(intent);

        fragment.clickToUpdateButton
            .setText(R.string.update_download_finish);
        fragment.updateButton.setText(R.string.update_download_finish);
      } else {
        // errorMessage stays null when the file was simply missing, so no toast appears in that
        // case, only the re_update label.
        if (errorMessage != null) {
          ToastHelper.getInstance(fragment.getActivity()).showLong(
              errorMessage);
        }

        fragment.clickToUpdateButton.setText(R.string.re_update);
        fragment.updateButton.setText(R.string.re_update);
      }
    }
    // Both outcomes end by dismissing the dialog and popping the top back stack entry of the
    // fragment's manager.
    progressDialog.dismiss();
    fragment.getFragmentManager().popBackStack();
  }

  protected final void onPreExecute() {
    progressDialog = ProgressDialogFragment.newInstance("", "正在校验安装文件");
    // Registering this task as the dialog listener ties a user dismiss to cancel(true) in
    // onProgressDialogDismissed.
    progressDialog.setListener(this);
    progressDialog.show(fragment.getFragmentManager(), "tag_dialog_install_app");
  }
}
