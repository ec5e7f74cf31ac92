/*
 * Prepares the shared update downloader off the main thread, then, back on the main thread, shows
 * the progress notification and starts the download. doInBackground builds or reuses the singleton
 * downloader with one thread and loads its block layout. On any failure it sets service.downloader
 * to null, so onPostExecute does nothing. Otherwise onPostExecute fills the notification with the
 * progress already recorded, points its tap action at the about screen with the file info
 * attached, and calls start2.
 */
package net.renrira.secmail.update;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import net.renrira.secmail.R;
import net.renrira.secmail.activity.setup.AppAboutActivity;
import net.renrira.secmail.helper.Logger;

final class DownloadTask extends AsyncTask {
	final UpdateService service;

	private DownloadTask(UpdateService service) {
		this.service = service;
	}

	// 供UpdateService创建实例
	DownloadTask(UpdateService service, byte ignored) {
		this(service);
	}

	private Void doInBackground() {
		try {
			service.downloader = UpdateDownloader.getInstance(service.fileInfo.url,
					service.fileInfo.localFilePath, 1, service, service.handler);
			service.downloader.initBlocks();
		} catch (Exception e) {
			Logger.e("secmail", "UpdateService init downloader failed: " + e);
			service.downloader = null;
		}
		return null;
	}

	private void updateNotification() {
		if (service.downloader != null) {
			// 此时计算的进度是未更新的，但至少初始化了下载块，已下载的字节数也初始化了
			// 可显示部分进度而不是用0覆盖已下载的进度
			int progress = service.downloader.getProgress();
			service.notification.contentView.setProgressBar(R.id.updateProgressBar, 100, progress,
					false);
			service.notification.contentView.setTextViewText(R.id.progressText, new StringBuilder()
					.append(progress).append("%").toString());

			// 设置通知栏提示
			if (progress < 100) {
				service.notification.tickerText = "更新进度";
			}

			// 设置通知栏单击动作
			Intent i2 = new Intent(service, AppAboutActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("update_fileinfo", service.fileInfo);
			i2.putExtras(bundle);
			// FLAG_UPDATE_CURRENT makes an existing pending intent with request code 0 take these
			// new extras, so a tap delivers the current file info.
			service.notification.contentIntent = PendingIntent
					.getActivity(service, 0, i2, PendingIntent.FLAG_UPDATE_CURRENT);

			// 通知栏显示
			service.notificationManager.notify(18, service.notification);

			// 开始下载
			service.downloader.start2();
		}
	}

	@Override
	final protected Object doInBackground(Object[] params) {
		return this.doInBackground();
	}

	@Override
	final protected void onPostExecute(Object result) {
		updateNotification();
	}
}
