/*
 * Downloads one byte range of the update file and writes it in place into the shared save file.
 * The thread asks for the rest of its range with an HTTP Range header and seeks the file to the
 * same offset. After every read it adds to the downloader's shared byte count, stores its own
 * completed size in the download database, and posts a progress message to the downloader's
 * handler. It leaves the loop once the downloader's state becomes paused. On any exception it asks
 * the downloader to start a new thread for the same block, resuming from the bytes already
 * written.
 */
package net.renrira.secmail.update;

import android.os.Message;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import net.renrira.secmail.helper.Logger;

import org.apache.commons.io.IOUtils;

public final class DownloadThread extends Thread {

	private int index;
	private int start;
	private int end;
	private int downloaded;
	private String url;
	final UpdateDownloader downloader;

	public DownloadThread(UpdateDownloader downloader, int index, int start,
							int end,
						  int downloaded, String url) {
		this.downloader = downloader;
		this.index = index;
		this.start = start;
		this.end = end;
		this.downloaded = downloaded;
		this.url = url;
	}

	@Override
	public final void run() {
		HttpURLConnection conn = null;
		RandomAccessFile randOut = null;
		try {
			URL tURL = new URL(url);
			conn = (HttpURLConnection) tURL.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			// The request resumes at start plus downloaded: a block 0-999 with 400 bytes done asks
			// for bytes=400-999.
			conn.setRequestProperty("Range", "bytes=" + (start + this.downloaded)
					+ "-" + end);// 设置下载位置
			randOut = new RandomAccessFile(this.downloader.savePath, "rwd");// 设置文件写入位置
			randOut.seek(start + downloaded);

			InputStream inStream = conn.getInputStream();
			byte[] buf = new byte[512 * 1024];// 缓冲区大小，字节数
			int offset = 0;// 每次从流对象读取数据时的返回长度
			while ((offset = inStream.read(buf)) != -1) {
				randOut.write(buf, 0, offset);
				downloaded += offset;

				// 更新UI进度信息
				synchronized (downloader.instance) {
					downloader.downloadedBytes += offset;
				}

				// 更新数据库中的下载进度信息
				DownloadDatabase.getInstance(downloader.context).updateCompleteSize(index, downloaded, url);

				// 使用handler自己传递消息来更新界面
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = url;
				msg.arg1 = downloader.downloadedBytes;
				downloader.handler.sendMessage(msg);
				
				if (downloader.state == 3) {// 状态为暂停
					break;
				}
			}
			DownloadDatabase.getInstance(downloader.context).updateCompleteSize(index,
					downloaded, url);// 更新最终下载进度
			downloader.finishedThreads++;// 已完成线程数加1
		} catch (Exception e) {
			Logger.e("secmail", "error on downloading update package:" + e);
			downloader.startThread(index, start, end, downloaded, url);// 重新下载这一段数据块
		} finally {
			// 关闭文件
			if (randOut != null) {
				IOUtils.closeQuietly(randOut);
			}
		}
	}
}
