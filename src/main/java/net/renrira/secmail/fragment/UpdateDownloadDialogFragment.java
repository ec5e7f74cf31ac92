/*
 * Shows an available update and drives its download and install. newInstance packs three values
 * into arguments, which onCreate reads back: the file info, the forced flag computed against the
 * running app version, and whether a download is already underway. The dialog shows a single
 * toggle button for forced updates and an update/cancel pair otherwise. It creates the download
 * task up front but starts transferring only after a network check and, off wifi, a confirmation.
 * Progress arrives through onDownloadProgress, and at 100 the buttons switch to install.
 * Dismissing a forced update also finishes the activity.
 */
package net.renrira.secmail.fragment;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import net.renrira.secmail.R;
import net.renrira.secmail.helper.AppInfoHelper;
import net.renrira.secmail.helper.NetworkHelper;
import net.renrira.secmail.update.DownloadDatabase;
import net.renrira.secmail.update.RequestFileInfo;
import net.renrira.secmail.update.UpdateDownloader;
import net.renrira.secmail.update.UpdateService;
import net.renrira.secmail.view.ToastHelper;

public class UpdateDownloadDialogFragment extends DialogFragment implements View.OnClickListener, CustomConfirmListener {

    public static final String TAG = "UpdateDownloadDialogFragment";
    public static final int REQUEST_CODE = 1;
    private static final String ARG_FILE_INFO = "update_fileinfo";
    private static final String ARG_FORCE_UPDATE = "force_update";
    private static final String ARG_DOWNLOADING = "downloading";

    private static final int DIALOG_CONFIRM_CODE = 1;
    /**
     * Both codes are 1, so the confirm dialog's positive and negative results both reach their
     * cases with the same id.
     */
    private static final int DIALOG_CANCEL_CODE = 1;

    private TextView versionText;
    private TextView newFeaturesText;
    private TextView importantHintText;
    private TextView appSizeText;
    public ProgressBar progressBar;
    private TextView progressText;

    Button clickToUpdateButton;
    private Button cancelButton;
    Button updateButton;

    private LinearLayout forceUpdateLayout;
    private LinearLayout ordinaryUpdateLayout;

    RequestFileInfo fileInfo;
    boolean forceUpdate;
    UpdateDownloader downloadTask;
    private CustomConfirmDialog confirmDialog;

    UpdateProgressHandler downloadListener = new UpdateProgressHandler(this, (byte) 0);

    /**
     * downloadFinished switches the buttons to install. downloading decides whether a click
     * starts, cancels or hands off the transfer.
     */
    boolean downloadFinished = false;
    boolean downloading = false;


    public UpdateDownloadDialogFragment() {
    }

    public static UpdateDownloadDialogFragment newInstance(Application application, RequestFileInfo fileInfo, boolean downloading) {
        UpdateDownloadDialogFragment fragment = new UpdateDownloadDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_FILE_INFO, fileInfo);
        // Whether the update is forced is decided once here from the app version and is not
        // recomputed when the dialog is recreated.
        boolean forceUpdate = fileInfo.isUpdateForced(AppInfoHelper.getAppVersion(application));
        args.putBoolean(ARG_FORCE_UPDATE, forceUpdate);
        args.putBoolean(ARG_DOWNLOADING, downloading);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from newInstance, so a fragment created without them throws here.
        Bundle args = getArguments();
        fileInfo = args.getParcelable(ARG_FILE_INFO);
        forceUpdate = args.getBoolean(ARG_FORCE_UPDATE);
        downloading = args.getBoolean(ARG_DOWNLOADING);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (fileInfo != null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.dialog_download_update, null);

            versionText = (TextView) view.findViewById(R.id.versionName);
            newFeaturesText = (TextView) view.findViewById(R.id.newFeaturesText);
            importantHintText = (TextView) view.findViewById(R.id.importantHint);
            appSizeText = (TextView) view.findViewById(R.id.appSizeText);
            progressBar = (ProgressBar) view.findViewById(R.id.updateProgressBar);
            progressText = (TextView) view.findViewById(R.id.updateProgressText);

            clickToUpdateButton = (Button) view.findViewById(R.id.clickToUpdate);
            cancelButton = (Button) view.findViewById(R.id.cancle);
            updateButton = (Button) view.findViewById(R.id.update);

            versionText.setText(fileInfo.versionName);
            newFeaturesText.setText(fileInfo.description);
            appSizeText.setText(fileInfo.size);

            forceUpdateLayout = (LinearLayout) view.findViewById(R.id.forceUpdate);
            ordinaryUpdateLayout = (LinearLayout) view.findViewById(R.id.ordinaryUpdate);
            if (forceUpdate) {
                forceUpdateLayout.setVisibility(View.VISIBLE);
                ordinaryUpdateLayout.setVisibility(View.GONE);

                importantHintText.setVisibility(View.VISIBLE);

                clickToUpdateButton.setOnClickListener(this);

            } else {
                forceUpdateLayout.setVisibility(View.GONE);
                ordinaryUpdateLayout.setVisibility(View.VISIBLE);

                cancelButton.setOnClickListener(this);
                updateButton.setOnClickListener(this);
            }

            cancelDownloadIfMissing();

            // The download task is always created when the dialog is built. The transfer itself
            // only starts when beginBackgroundDownload calls downloadTask.start2().
            startDownload();


            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(view);
            AlertDialog dialog = builder.create();

            dialog.setOnKeyListener(new UpdateDownloadKeyListener(this));
            dialog.setCanceledOnTouchOutside(false); //不能点击对话框外面取消对话框
            // Outside taps and the default cancel are disabled, so the dialog is left through its
            // buttons or UpdateDownloadKeyListener.
            dialog.setCancelable(false);
            //若已在下载中，直接进入确认下载流程
            if (downloading) {
                confirmAndStartUpdate();
            }
            return dialog;
        }
        return null;
    }

    /**
     * Removes the stored download record for this URL when the local file no longer exists. It
     * runs before startDownload creates the task.
     */
    private void cancelDownloadIfMissing() {
        File current = new File(fileInfo.localFilePath);
        if (!current.exists()) {
            DownloadDatabase.getInstance(getActivity()).deleteByUrl(fileInfo.url);
        }
    }

    final void startDownload() {
        new DownloadUpdateTask(this, (byte) 0).execute(fileInfo.url, fileInfo.localFilePath, "1");
    }

    private void showNetworkError() {
        boolean reached = NetworkHelper.isNetworkAvailable(getActivity().getApplication());
        if (!reached) {
            ToastHelper.getInstance(getActivity()).showShort("请连接网络后再尝试");
        }
    }

    /**
     * Starts immediately on wifi. On other networks it asks first and continues in
     * onPositive. With no network it only shows a toast.
     */
    private void confirmAndStartUpdate() {
        boolean reached = NetworkHelper.isNetworkAvailable(getActivity().getApplication());
        if (!reached) {
            ToastHelper.getInstance(getActivity()).showShort("请连接网络后再尝试");
        } else {
            boolean isWifi = NetworkHelper.isWifiConnected(getActivity());
            if (isWifi) {
                beginBackgroundDownload();
            } else {
                // The confirm dialog is reused until onNegative clears it. The target fragment is
                // set on every show so the answer comes back to onPositive or onNegative here.
                if (confirmDialog == null) {
                    confirmDialog = CustomConfirmDialog.newInstance(DIALOG_CONFIRM_CODE, "发现您未连接wifi网络，是否继续更新？", "继续", "取消");
                }
                confirmDialog.setTargetFragment(this, DIALOG_CONFIRM_CODE);
                confirmDialog.show(getFragmentManager(), null);
            }
        }
    }

    private void beginBackgroundDownload() {
        // Setting downloading first means a later tap on clickToUpdate cancels, and a tap on
        // update hands the transfer to UpdateService.
        downloading = true;
        if (forceUpdate) {
            clickToUpdateButton.setText(R.string.cancel_update);
        } else {
            updateButton.setText(R.string.update_background);
            cancelButton.setText(R.string.cancel);
        }
        // When downloadTask is null, only the labels change and nothing starts.
        if (downloadTask != null) {
            downloadTask.start2();
        }
    }

    /**
     * Pauses and forgets the downloader, then dismisses. For a forced update, dismissing also
     * finishes the activity.
     */
    final void cancelDownload() {
        downloading = false;
        if (downloadTask != null) {
            downloadTask.pause();
            downloadTask.clearInstance();
        }
        dismiss();
    }

    /**
     * Deletes the downloaded package, which failed its checksum.
     */
    final void deleteFile() {
        new File(fileInfo.localFilePath).delete();
    }

    /**
     * Forgets the last downloader, so that startDownload makes a new one from the start.
     */
    final void updateLastDownload() {
        UpdateDownloader.clearInstance();
        downloadTask = null;
    }

    private void installDownloadedApk() {
        new InstallApkTask(this, (byte) 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void onDownloadProgress(int progress) {
        // Any value of 100 or more marks the download finished and relabels both buttons. The bar
        // and text then show the raw value; for example, 100 gives 100%.
        if (progress >= 100) {
            downloadFinished = true;
            clickToUpdateButton.setText(R.string.update_download_finish);
            updateButton.setText(R.string.update_download_finish);
            progressText.setText("100%");
        }
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }

    @Override
    public final void onPositive(DialogFragment dialog, int id) {
        switch (id) {
            case DIALOG_CONFIRM_CODE:
                // A yes to the non-wifi prompt starts the download just as a wifi connection
                // would.
                beginBackgroundDownload();
                break;
            default:
        }

    }

    @Override
    public final void onNegative(DialogFragment dialog, int id) {
        switch (id) {
            case DIALOG_CANCEL_CODE:
                // Clearing the reference makes the next confirmAndStartUpdate build a fresh
                // dialog.
                confirmDialog = null;
                break;
            default:
        }
    }
	
    @Override
    public void dismiss() {
        // With a forced update, closing the dialog also finishes the host activity, so every exit
        // through dismiss leaves that screen.
        if (forceUpdate) {
            getActivity().finish();
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clickToUpdate:
                // Once the download is finished, this button installs. Before the transfer starts,
                // it runs the network check. During the transfer, it falls through to the cancel
                // case.
                if (downloadFinished) {
                    updateButton.setEnabled(false);
                    installDownloadedApk();
                    updateButton.setEnabled(true);
                    break;
                }
                if (!downloading) {
                    confirmAndStartUpdate();
                    break;
                }
                //下载中再次点击即取消更新
            case R.id.cancle:
                cancelDownload();
                break;
            case R.id.update:
                if (downloadFinished) {
                    updateButton.setEnabled(false);
                    installDownloadedApk();
                    updateButton.setEnabled(true);
                } else if (downloading) {
                    downloading = false;
                    UpdateService.start(getActivity(), fileInfo);
                    dismiss();
                } else {
                    confirmAndStartUpdate();
                }
                break;
            default:
                break;
        }
    }

}
