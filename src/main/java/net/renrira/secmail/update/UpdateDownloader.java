/*
 * Holds one process-wide downloader that splits the update file into byte blocks, one per thread,
 * and tracks their combined progress. initBlocks must run before start2. On a first download it
 * reads the content length, sizes the local file and stores fresh blocks in the download database;
 * otherwise it reloads the stored blocks and sums their sizes and completed bytes. start2 launches
 * a DownloadThread per block, and those threads update downloadedBytes, finishedThreads and the
 * database. Once an instance exists, getInstance replaces only its handler and ignores the other
 * arguments until clearInstance is called.
 */
package net.renrira.secmail.update;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.renrira.secmail.helper.Logger;

public final class UpdateDownloader {
	private static final int STATE_IDLE = 1;
	private static final int STATE_DOWNLOADING = 2;
	private static final int STATE_PAUSED = 3;
	static UpdateDownloader instance = null;

	private String url = "";// 下载文件的url
	String savePath = "";// 保存下载文件的路径
	private int threadCount = 0;// 下载线程的数量
	int finishedThreads = 0;// 已经完成下载的线程数
	int downloadedBytes = 0;// 下载的字节数
	private int totalSize = 0;// 内容总大小，字节数
	private List blocks;// 下载块信息列表
	private boolean initialized = false;// 是否已完成初始化
	int state = STATE_IDLE;// 下载器的状态
	Handler handler;// 界面/服务层提供的消息处理器，本类，下载器，及下载线程通过它来向界面/服务层发送消息
	Context context;// Context，UpdateService

	private UpdateDownloader(String url, String savePath, int threadCount,
			Context context, Handler handler) {
		this.url = url;
		this.savePath = savePath;
		this.threadCount = threadCount;
		this.handler = handler;

		this.context = context;
	}

	public static UpdateDownloader getInstance(String url, String savePath,
			int threadCount, Context context, Handler handler) {
		if (instance == null) {
			instance = new UpdateDownloader(url, savePath, threadCount,
					context, handler);
		}
		instance.setHandler(handler);
		return instance;
	}

	/**
	 * A DownloadThread that fails calls this to restart its block, and the new thread resumes
	 * downloadedBytes past start.
	 */
	void startThread(int index, int start, int end, int downloadedBytes,
			String url) {
		DownloadThread dt = new DownloadThread(this, index, start, end,
				downloadedBytes, url);
		dt.start();
	}

	private void setHandler(Handler handler) {
		this.handler = handler;
	}

	private boolean isFirstDownload(String url) {
		return DownloadDatabase.getInstance(context).isNotDownloading(url);
	}

	private void removeDbRecord(String url) {
		DownloadDatabase.getInstance(context).deleteByUrl(url);
	}

	public static void clearInstance() {
		instance = null;
	}

	private boolean isDownloading() {
		return state == STATE_DOWNLOADING;
	}
	
	private void prepareFile() {
		HttpURLConnection conn = null;
		RandomAccessFile downloadFile = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			// getContentLength returns -1 when the length is unknown, which leaves totalSize
			// non-positive, so initBlocks returns without building blocks.
			totalSize = conn.getContentLength();
			File file = new File(savePath);
			if (!file.getParentFile().exists()) {
				Logger.d("secmail", "目标文件所在目录不存在，准备创建它！");
				if (!file.getParentFile().mkdirs()) {
					Logger.d("secmail", "创建目标文件所在目录失败！");
				}
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			downloadFile = new RandomAccessFile(file, "rwd");
			// Sizing the file up front lets each thread seek to its own offset and write on its
			// own.
			downloadFile.setLength(totalSize);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("secmail", "下载器初始化失败：" + e);
			// Zero tells initBlocks that preparation failed.
			totalSize = 0;
		} finally{
			if (downloadFile != null) {
				try {
					downloadFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		
	}

	private void setIdle() {
		state = STATE_IDLE;
	}

	private boolean allThreadsFinished() {
		return finishedThreads == threadCount;
	}

	public final void initBlocks() {
		if (!initialized) {
			// 检查记录中有没有对应下载器的记录，有则读取，无则初始化
			String url = this.url;
			if (DownloadDatabase.getInstance(context).isNotDownloading(url)) {
				// 初始化下载信息并创建文件
				prepareFile();
				if (totalSize <= 0) {
					// Returning here leaves initialized false, so a later call tries again.
					return;
				}

				// 计算分块大小
				int blockSize = totalSize / threadCount;

				// 创建下载块信息对象并写入文件信息为下载器中的块批量创建记录
				blocks = new ArrayList();
				for (int i = 0; i < threadCount - 1; i++) {
					DownloadBlock db = new DownloadBlock(i, i * blockSize,
							(i + 1) * blockSize - 1, 0, this.url);
					blocks.add(db);
				}
				DownloadBlock db = new DownloadBlock(threadCount - 1,
						(threadCount - 1) * blockSize, totalSize - 1, 0,
						this.url);
				blocks.add(db);

				DownloadDatabase.getInstance(context).insertThreads(blocks);
			} else {
				// 读取数据库中此下载器的下载块
				blocks = DownloadDatabase.getInstance(context).queryThreads(this.url);

				// 累加计算程序结束前的下载进度
				int total = 0;
				int current = 0;
				for (Object o : blocks) {
					DownloadBlock block = (DownloadBlock) o;
					current += block.getCompleteSize();
					// Ranges are inclusive, so a block 0-332 counts 333 bytes.
					total += block.getEndPos() - block.getStartPos() + 1;
				}

				// This locks the same object the threads lock when they add to downloadedBytes.
				synchronized (instance) {
					totalSize = total;
					downloadedBytes = current;
				}
			}
			initialized = true;
		}
	}

	public final void start2() {
		if (blocks != null) {
			// A second call while downloading would start duplicate threads for the same blocks.
			if (state == STATE_DOWNLOADING) {
				return;
			}
			state = STATE_DOWNLOADING;

			// 启动下载线程进行下载
			for (Object o : blocks) {
				DownloadBlock block = (DownloadBlock) o;
				DownloadThread dt = new DownloadThread(this, block.getThreadId(),
						block.getStartPos(), block.getEndPos(), block.getCompleteSize(), block.getUrl());
				dt.start();
			}
		}
	}

	public final void pause() {
		// Running threads check this after each buffer write and leave their read loop.
		state = STATE_PAUSED;
	}

	public final int getProgress() {
		// The multiplication is done in long to avoid int overflow: 30,000,000 of 60,000,000 bytes
		// gives 3,000,000,000L / 60,000,000 = 50.
		return totalSize <= 0 ? 0 : (int) (downloadedBytes * 100L / totalSize);
	}

}
