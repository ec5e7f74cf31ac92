/*
 * Receives the progress messages that download threads post and updates the update notification
 * from them. Each message recomputes progress from the downloader, and the progress bar is redrawn
 * only when it has risen since the last message. At 100 percent the file is checked to exist and
 * verified against the expected checksum; on success the notification's tap action becomes an
 * install intent for the package file. service.progress keeps the last value seen, so the next
 * message can be compared with it.
 */
package net.renrira.secmail.update;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;

import net.renrira.secmail.R;
import net.renrira.secmail.helper.FileVerifier;

final class UpdateHandler extends Handler {
	final UpdateService service;

	UpdateHandler(UpdateService service) {
		this.service = service;

	}

	@Override
	public final void handleMessage(Message msg) {
		// DownloadThread sends what = 1 after each buffer, and a null notification leaves nothing
		// to update.
		if (msg.what == 1 && service.notification != null) {
			int progress = service.downloader.getProgress();

			// 更新频率太快的话，系统不能及时更新通知栏上显示的进度条；因此需要控制一下，
			// 并为已经下载的文件提供启动安装的按钮
			if (progress > service.progress) {
				service.notification.contentView.setProgressBar(R.id.updateProgressBar, 100,
						progress, false);
				service.notification.contentView.setTextViewText(R.id.progressText, new StringBuilder()
						.append(progress).append("%").toString());
			}
			// 更新完成的话
			if (progress >= 100) {
				service.notificationManager.notify(18, service.notification);

				File file = new File(service.fileInfo.localFilePath);
				if (!file.exists()) {
					service.notification.contentView.setTextViewText(R.id.updateHint,
							"下载失败，请重新检查更新");
				}
				// 若文件存在
				else {
					service.notification.contentView.setTextViewText(R.id.updateHint,
							"下载完成，正在校验安装文件");
					service.notificationManager.notify(18, service.notification);

					// 校验下载文件的正确性
					StringBuffer error = new StringBuffer();
					// error collects the text that is shown in the hint when verify returns false.
					boolean result = FileVerifier.verify(service,
							service.fileInfo.checksum, file, error);
					if (!result) {
						service.notification.contentView.setTextViewText(R.id.updateHint,
								error.toString());
					} else {
						service.notification.contentView.setTextViewText(R.id.updateHint,
								"更新完成，点击安装");
						try {
							String path = file.getCanonicalPath();
							// 点击通知时启动安装
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse("file://" + path),
									"application/vnd.android.package-archive");
							service.notification.contentIntent = PendingIntent.getActivity(service, 0,
									intent, PendingIntent.FLAG_UPDATE_CURRENT);
							service.notification.flags |= 0x10;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				service.notificationManager.notify(18, service.notification);
			}
			if (progress > service.progress) {
				service.notificationManager.notify(18, service.notification);
			}
			
			// 维护最新进度以与下次更新进行比较
			service.progress = progress;
		}
		
	}


}
