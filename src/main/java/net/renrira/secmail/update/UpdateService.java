/*
 * Downloads an update package in the background and shows its progress in a notification. start
 * passes the RequestFileInfo through the intent. onStart reads it, or rebuilds it from the app's
 * cached update info when the intent is null, then runs a DownloadTask with this service. onCreate
 * prepares the notification with a progress bar at 0%, and onDestroy cancels it.
 */
package net.renrira.secmail.update;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import net.renrira.secmail.R;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.activity.setup.AppAboutActivity;
import net.renrira.secmail.helper.Logger;

/**
 * Service that downloads the update package and shows its progress in a notification.
 */
public class UpdateService extends Service {
	private static final String EXTRA_FILE_INFO = "update_fileinfo";
	/**
	 * The id used to cancel the progress notification.
	 */
	private static final int NOTIFICATION_ID = 18;
	
	Notification notification = null;
	NotificationManager notificationManager = null;
	int progress = 0;
	RequestFileInfo fileInfo;
	UpdateDownloader downloader;
	@SuppressLint("HandlerLeak")
	public Handler handler = new UpdateHandler(this); 
	
	/**
	 * The RequestFileInfo travels as a Parcelable, so only the fields written by writeToParcel
	 * reach the service.
	 */
	public static void start(Context context, RequestFileInfo fileInfo) {
		Intent intent = new Intent(context, UpdateService.class);
		Bundle b = new Bundle();
		b.putParcelable(EXTRA_FILE_INFO, fileInfo);
		intent.putExtras(b);
		context.startService(intent);
	}
	
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		notification = new Notification(R.drawable.icon, "更新进度", System.currentTimeMillis());
		notification.contentView = new RemoteViews(getPackageName(), R.layout.notify_update_progress);
		// The bar's maximum is 100, so progress is a percentage.
		notification.contentView.setProgressBar(R.id.updateProgressBar, 100, 0, false);
		notification.contentView.setTextViewText(R.id.progressText, "0%");
		notification.icon = R.drawable.icon;
		notification.contentIntent = PendingIntent.getActivity(UpdateService.this, 0, new Intent(UpdateService.this, AppAboutActivity.class), 0);
		// FLAG_NO_CLEAR keeps the notification from being swiped away; FLAG_AUTO_CANCEL dismisses
		// it when tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void onDestroy() {
		super.onDestroy();
		notification = null;
		notificationManager.cancel(NOTIFICATION_ID);
	}

	public void onStart(Intent intent, int startId) {
		// With a null intent the info is rebuilt from the cached text; if there is no cached info,
		// the service does nothing.
		if (intent == null) {
			Secmail app = (Secmail)getApplication();
			if ( app.getUpdateInfo() == null)
				return;
			fileInfo = new RequestFileInfo(true, app.getUpdateInfo());
		} else {
			Bundle b = intent.getExtras();			
			try {
				// A missing bundle or an unreadable parcel is logged, and no download starts.
				fileInfo = b.getParcelable(UpdateService.EXTRA_FILE_INFO);				
			} catch (Exception e) {
				Logger.e("secmail", "UpdateService init downloader failed: " + e);
				return;
			}
		}
		// A new DownloadTask runs for every start call that reaches this point.
		DownloadTask downloadTask = new DownloadTask(this, (byte) 0);
		downloadTask.execute(new Void[0]);
	}

	/**
	 * Passes 1 to the base implementation in place of the caller's flags.
	 */
	public int onStartCommand(Intent intent, final int flags, final int startId) {
		return super.onStartCommand(intent, 1, startId);
	}
}
