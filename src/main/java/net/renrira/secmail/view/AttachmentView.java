/*
 * Displays one message attachment as a row with an icon, a name, a size and a download/open
 * button, and drives the download through MessagingController. bind must run first: it reads the
 * part's Content-Type and Content-Disposition headers to fill the name, type and size fields,
 * looks up the child views, and picks the button state from whether the part already has a body.
 * Clicks reach onClick, which either starts or cancels a download through setDownloading or opens
 * the part with an ACTION_VIEW intent built from an AttachmentProvider URI. Progress and results
 * come back through an AttachmentLoadCallback and a ProgressHandler, both of which hold this view.
 */
package net.renrira.secmail.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.renrira.secmail.Account;
import net.renrira.secmail.MessageReference;
import net.renrira.secmail.R;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.common.util.CacheUtils;
import net.renrira.secmail.controller.MessagingController;
import net.renrira.secmail.helper.Logger;
import net.renrira.secmail.helper.NetworkHelper;
import net.renrira.secmail.store.AccountInfo;
import net.renrira.secmail.store.AccountInfoLoader;
import net.renrira.secmail.store.Flag;
import net.renrira.secmail.store.MailMessage;
import net.renrira.secmail.store.Part;
import net.renrira.secmail.store.mime.MessageConverter;
import net.renrira.secmail.settings.check.LocalBodyPart;
import net.renrira.secmail.provider.AttachmentProvider;

import org.apache.commons.io.IOUtils;

public class AttachmentView extends RelativeLayout implements View.OnClickListener {

    public LocalBodyPart part;
    /**
     * True from the start of a download until it is cancelled; setDownloading reads it to decide
     * whether a click starts or cancels.
     */
    public boolean downloading = false;
    public String fileName;
    /**
     * Byte count from the disposition's size parameter. It stays 0 when that parameter is missing
     * or not an integer, and then the 128 MB limit never blocks a download.
     */
    public long size;
    public ImageView thumbnail;
    /**
     * Set in bind when the part already has a body; this selects the open state of the button.
     */
    public boolean downloaded;
    public String mimeType;

    MailMessage downloader;
    Account account;
    TextView nameView;
    TextView sizeView;
    TextView downloadButton;
    View viewButton;
    MessageViewCallback listener;
    ProgressHandler handler;
    TextView loadingView;
    ProgressBar progressBar;
    Context context;
    private AttachmentLoadCallback progressController;
    /**
     * Set by the cancel branch of setDownloading and by markPending, and cleared when a download
     * starts.
     */
    boolean pending = false;
    /**
     * Copy of the message's X_DOWNLOADED_FULL flag, taken at bind time.
     */
    boolean downloadedFull;
    /**
     * Computed from the part and the parsed size only when a size parameter parses; otherwise it
     * stays 0.
     */
    long fullSize;
    public String contentType;
    private SingleMessageView messageView;

    private MessagingController downloadManager;

    private ImageView iconView;

    public AttachmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.secmail_message_attachment_view, this, true);
        this.context = context;
        // The handler is created in every constructor because bind, openAttachment and the
        // download paths all show toasts through it.
        handler = new ProgressHandler(this, this.context);

    }

    public AttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.secmail_message_attachment_view, this, true);
        this.context = context;
        handler = new ProgressHandler(this, this.context);

    }

    public AttachmentView(Context context, SingleMessageView messageView) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.secmail_message_attachment_view, this, true);
        this.context = context;
        handler = new ProgressHandler(this, this.context);
        // Only this constructor sets messageView; without it, the inline HTML case in onClick does
        // nothing.
        this.messageView = messageView;
    }

    /**
     * Returns whether the caller may download this attachment automatically. The result is false
     * when no file name is found, or when the part is inline and has a Content-ID. Call this
     * before any other method, because it sets the fields and child views they use.
     */
    public final boolean bind(Part attachmentPart, MailMessage message, Account accountParam, MessagingController controller, MessageViewCallback listener) {
        this.part = (LocalBodyPart) attachmentPart;
        this.contentType = MessageConverter.unfold(this.part.getContentType());
        this.mimeType = MessageConverter.getHeaderParameter(this.contentType, null);
        String disposition = MessageConverter.unfold(this.part.getDisposition());
        // The name parameter of Content-Type wins; the disposition's filename parameter is only
        // the fallback.
        this.fileName = MessageConverter.getHeaderParameter(this.contentType, "name");
        if (this.fileName == null) {
            this.fileName = MessageConverter.getHeaderParameter(disposition, "filename");
        }
        boolean autoDownload = true;
        if (this.fileName == null) {
            autoDownload = false;
            String extension = MessageConverter.getExtensionByMimeType(this.mimeType);
            // A nameless part gets the localized no-name label plus an extension guessed from its
            // MIME type. For example, the label plus ".pdf" when the lookup returns "pdf", or the
            // bare label when it returns null.
            this.fileName = this.getResources().getString(R.string.no_name) + ((extension != null) ? ("." + extension) : "");
        }
        // String.matches requires the whole disposition value to be "inline" in any letter case.
        // Such a part with a Content-ID counts as embedded in the body, so it is not
        // auto-downloaded.
        if (disposition != null && MessageConverter.getHeaderParameter(disposition, null).matches("^(?i:inline)")
                && this.part.getHeader("Content-ID") != null) {
            autoDownload = false;
        }

        this.account = accountParam;
        this.downloader = message;
        this.downloadManager = controller;
        this.progressController = new AttachmentLoadCallback(this);
        this.listener = listener;
        this.downloadedFull = this.downloader.isSet(Flag.X_DOWNLOADED_FULL);


        // A missing or non-numeric size parameter leaves size and fullSize unchanged, so on a
        // fresh view the size label is formatted from 0.
        String sizeText = MessageConverter.getHeaderParameter(disposition, "size");
        if (sizeText != null) {
            try {
                this.size = Integer.parseInt(sizeText);
                fullSize = MessageConverter.computeFullSize(this.part, size);
            } catch (NumberFormatException e) {
            }
        }
        iconView = (ImageView) findViewById(R.id.attachmentIconView);
        nameView = (TextView) findViewById(R.id.attachmentNameView);
        sizeView = (TextView) findViewById(R.id.attachmentSizeView);
        downloadButton = (TextView) findViewById(R.id.downloadAttachmentView);
        viewButton = findViewById(R.id.viewAttachmentView);
        viewButton.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
        progressBar.setMax(100);
        loadingView = (TextView) findViewById(R.id.tv_loading);

        // A part that already has a body counts as downloaded. The button then reads "open" (打开)
        // and the view button is shown; otherwise it reads "download" (下载).
        downloaded = this.part.getBody() != null;

        if (downloaded) {
            downloadButton.setBackgroundResource(R.drawable.icon_attach_download);
            downloadButton.setText("打开");
            viewButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setBackgroundResource(R.drawable.icon_attach_download);
            downloadButton.setText("下载");
            viewButton.setVisibility(View.GONE);
            // When automatic download was ruled out and Wi-Fi is connected, a download starts here
            // with progress toasts off.
            if (!autoDownload && NetworkHelper.isWifiConnected(context)) {
                setDownloading(false, null, null);
            }
        }

        viewButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        nameView.setText(fileName);
        sizeView.setText("文件大小：" + CacheUtils.formatBytes(size));
        // The icon is loaded asynchronously through BitmapLoadTask, so it can appear after bind
        // returns.
        loadIcon();
        return autoDownload;
    }

    /**
     * Tells the listener whether the part has stored content. If the check throws, the listener is
     * not called.
     */
    public final void refreshState() {
        String file = Secmail.getAttachmentDefaultPath();
        File outputPath = new File(file);
        try {
            if (this.part.getStoredContent() != null)
                listener.onContentVisible(true);
            else
                listener.onContentVisible(false);
        } catch (Exception e) {

        }
    }

    /**
     * Opens the attachment in an external viewer. The MIME type must match the acceptable view
     * list and none of the unacceptable ones; otherwise a toast is shown and nothing opens.
     */
    public final void openAttachment() {
        if (!MessageConverter.mimeTypeMatchesAny(mimeType, Secmail.ACCEPTABLE_VIEW_TYPES) ||
                MessageConverter.mimeTypeMatchesAny(mimeType, Secmail.UNACCEPTABLE_VIEW_TYPES)) {
            handler.showToastResource(R.string.file_view_unacceptable);
            return;
        }

        // By default the intent uses the provider's view URI for this part; APK files replace it
        // below.
        Uri uri = AttachmentProvider.getAttachmentViewUri(account, part.getAttachmentId());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = mimeType;
        // Generic binary parts take their viewer type from the file extension instead.
        if (mimeType.equalsIgnoreCase("application/octet-stream")) {
            type = MessageConverter.getMimeTypeByExtension(fileName);
        }
        try {
            // APKs are copied out of the provider into an app-specific external directory, and the
            // intent then points at that file. If storage is not mounted or the copy throws, the
            // provider view URI is kept.
            if (fileName.endsWith(".apk") || fileName.endsWith(".APK")) {
                String status = Environment.getExternalStorageState();
                if (status.equals(Environment.MEDIA_MOUNTED)) {
                    File dir = this.context.getExternalFilesDir(null);
                    dir = new File(dir, "attachmentApk");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // Only the last path element of the file name is used, so a name that contains
                    // directories still lands inside attachmentApk.
                    File apkFile = new File(dir.getPath(), new File(this.fileName).getName());

                    Uri downUri = AttachmentProvider.getAttachmentUri(account, part.getAttachmentId());
                    ContentResolver resolver = this.context.getContentResolver();
                    InputStream in = resolver.openInputStream(downUri);
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(apkFile));
                    IOUtils.copy(in, out);
                    out.flush();
                    out.close();
                    in.close();
                    uri = Uri.fromFile(apkFile);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        intent.setDataAndType(uri, type);
        // The read-grant flag lets the receiving app open the provider URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // If no activity can handle the type, the catch logs the error and shows a toast
            // naming the type.
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e("secmail", "Could not display attachment of type " + type, e);
            handler.showToastText(context.getString(R.string.message_view_no_viewer, type));
        }
    }

    /**
     * Toggles the download. When idle it starts one; while downloading it resets the row to its
     * idle look and sets pending. showProgress goes to the load callback before either branch
     * runs. A non-null reference selects the referenced load call, which also receives the
     * caller's progress callback.
     */
    public final void setDownloading(boolean showProgress, MessageReference reference, MessageProgressCallback callback) {
        progressController.setShowToasts(showProgress);
        if (!downloading) {
            // Without a network the method returns before downloading is set, so the row stays
            // idle.
            if (NetworkHelper.isNetworkAvailable(context)) {
                downloading = true;
                downloadButton.setText("取消");
                downloadButton.setBackgroundResource(R.drawable.icon_attach_download_cancel);
                loadingView.setVisibility(View.VISIBLE);
                sizeView.setVisibility(View.GONE);
            } else {
                ToastHelper.getInstance(context).showShortResource(R.string.network_is_not_available);
                return;
            }

            pending = false;
            // A request is made only for types in the acceptable list and none in the unacceptable
            // list, and only when size is at most 134217728 bytes (128 × 1024 × 1024).
            if (MessageConverter.mimeTypeMatchesAny(mimeType, Secmail.ACCEPTABLE_DOWNLOAD_TYPES) &&
                    !MessageConverter.mimeTypeMatchesAny(mimeType, Secmail.UNACCEPTABLE_DOWNLOAD_TYPES)) {
                // 128 MB
                if (size > 134217728L) {
                    //do not download
                    handler.showToastResource(R.string.file_download_out_of_size);
                } else {
                    // The controller gets this view's load callback in both calls; only the
                    // referenced call also gets the caller's callback and reference.
                    if (downloader != null) {
                        if (reference != null) {
                            downloadManager.loadAttachmentWithReference(account,
                                    downloader,
                                    part,
                                    new Object[]{true, this}, progressController,
                                    callback,
                                    fileName,
                                    reference);
                        } else
                            downloadManager.loadAttachment(account,
                                    downloader,
                                    part,
                                    new Object[]{true, this},
                                    progressController,
                                    fileName);
                    }
                }
            } else {
                handler.showToastResource(R.string.file_download_unacceptable);
            }


        } else {
            // Cancelling only resets the row's views, sets pending and shows a "cancelling" toast;
            // no controller call is made here.
            downloading = false;
            nameView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            sizeView.setVisibility(View.VISIBLE);
            downloadButton.setText("下载");
            downloadButton.setBackgroundResource(R.drawable.icon_attach_download);
            pending = true;
            ToastHelper.getInstance(context).showShort("提醒：正在取消下载");
        }
    }

    /**
     * Starts or cancels a download with progress toasts off.
     */
    public final void toggleDownload() {
        this.setDownloading(false, null, null);
    }

    /**
     * Picks a type icon. An empty MIME type gives the default icon. Octet-stream is re-typed from
     * the file name. The first matching pattern in the chain wins, e.g. "image/jpeg" gets the
     * image icon, and anything unmatched falls back to the default.
     */
    final void setIconThumbnail(ImageView icon) {
        String mime = this.mimeType;

        if (this.mimeType.equals("")) {
            icon.setImageResource(R.drawable.attach_default);
            return;
        }
        // Generic binary type: derive the type from the file name
        if (mime.equalsIgnoreCase("application/octet-stream")) {
            mime = MessageConverter.getMimeTypeByExtension(fileName);
        }
        if (MessageConverter.mimeTypeMatches(mime, "image/*")) {
            icon.setImageResource(R.drawable.attach_image);
        } else if (MessageConverter.mimeTypeMatches(mime, "audio/*")) {
            icon.setImageResource(R.drawable.attach_audio);
        } else if (MessageConverter.mimeTypeMatches(mime, "video/*")) {
            icon.setImageResource(R.drawable.attach_video);
        } else if (MessageConverter.mimeTypeMatches(mime, "application/x-compressed")
                || MessageConverter.mimeTypeMatches(mime, "application/rar")) {
            icon.setImageResource(R.drawable.attach_compress);
        } else if (MessageConverter.mimeTypeMatches(mime, "application/pdf")) {
            icon.setImageResource(R.drawable.attach_pdf);
        } else if (MessageConverter.mimeTypeMatches(mime, "application/*powerpoint")
                || MessageConverter.mimeTypeMatches(mime, "application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
            icon.setImageResource(R.drawable.attach_ppt);
        } else if (MessageConverter.mimeTypeMatches(mime, "application/msword")
                || MessageConverter.mimeTypeMatches(mime, "application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
            icon.setImageResource(R.drawable.attach_word);
        } else if (MessageConverter.mimeTypeMatches(mime, "application/*excel") ||
                MessageConverter.mimeTypeMatches(mime, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
            icon.setImageResource(R.drawable.attach_xls);
        } else {
            icon.setImageResource(R.drawable.attach_default);
        }
    }

    private void loadThumbnail(ImageView icon, ImageLoadCallback source) {
        new BitmapLoadTask(this, source, icon).execute();
    }

    /**
     * Loads the row's icon asynchronously. The AttachmentImageCallback holds this view, so the
     * result is applied to this row.
     */
    final void loadIcon() {
        ImageView icon = iconView;
        AttachmentImageCallback callback = new AttachmentImageCallback(this);
        new BitmapLoadTask(this, callback, icon).execute();
    }

    /**
     * The download button starts or cancels a download with toasts on. The view button handles one
     * special case: when the account's store protocol is "EAS" and the file is osmail.html
     * (trimmed, any case), the part is shown inside the message view. Every other part opens
     * externally.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.downloadAttachmentView:
                setDownloading(true, null, null);
                break;
            case R.id.viewAttachmentView:
                AccountInfo mailInfoLoader = AccountInfoLoader.parseStoreUri(account.getStoreUri());
                if ("EAS".equals(mailInfoLoader.protocol) && fileName != null && "osmail.html".equalsIgnoreCase(fileName.trim())) {
                    if (null != messageView)
                        messageView.displayHtmlAttachment();
                } else
                    openAttachment();
                break;
        }
    }

    /**
     * Reports the part's stored-content state to the listener. An exception during the check
     * leaves the listener uncalled.
     */
    private void notifyDownloadState() {
        try {
            if (part.getStoredContent() != null)
                listener.onContentVisible(true);
            else
                listener.onContentVisible(false);
        } catch (Exception e) {

        }
    }

    /**
     * Formats the saved-status string with msg as its argument and shows it as a toast.
     */
    private void showStatus(String msg) {
        handler.showToastText(String.format(
                context.getString(R.string.message_view_status_attachment_saved)
                , msg));
    }

    private void showNotSaved() {
        handler.showToastResource(R.string.message_view_status_attachment_not_saved);
    }

    private void markPending() {
        pending = true;
    }

    /**
     * Runs the same type and 128 MB checks and controller requests as the start branch of
     * setDownloading, but leaves the downloading flag and the row's look unchanged.
     */
    private void downloadPart(MessageReference reference, MessageProgressCallback callback) {
        if (MessageConverter.mimeTypeMatchesAny(mimeType, Secmail.ACCEPTABLE_DOWNLOAD_TYPES) &&
                !MessageConverter.mimeTypeMatchesAny(mimeType, Secmail.UNACCEPTABLE_DOWNLOAD_TYPES)) {
            // 128 MB
            if (size > 134217728L) {
                //do not download
                handler.showToastResource(R.string.file_download_out_of_size);
            } else {
                if (downloader != null) {
                    if (reference != null) {
                        downloadManager.loadAttachmentWithReference(account,
                                downloader,
                                part,
                                new Object[]{true, this}, progressController,
                                callback,
                                fileName, reference);
                    } else
                        downloadManager.loadAttachment(account,
                                downloader,
                                part,
                                new Object[]{true, this}, progressController, fileName);
                }
            }
        } else {
            handler.showToastResource(R.string.file_download_unacceptable);
        }
    }

    /**
     * Repeats the child-view lookups that bind performs, and hides the view button again.
     */
    private void findViews() {
        iconView = (ImageView) findViewById(R.id.attachmentIconView);
        nameView = (TextView) findViewById(R.id.attachmentNameView);
        sizeView = (TextView) findViewById(R.id.attachmentSizeView);
        downloadButton = (TextView) findViewById(R.id.downloadAttachmentView);
        viewButton = findViewById(R.id.viewAttachmentView);
        viewButton.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
        progressBar.setMax(100);
        loadingView = (TextView) findViewById(R.id.tv_loading);
    }
}
