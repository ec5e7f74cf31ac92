package net.renrira.secmail.update;

/**
 * One byte range of the download, fetched by one thread; one download_info row.
 */
public final class DownloadBlock {
	private final int threadId;
	private final int startPos;
	private final int endPos;
	private final int completeSize;
	private final String url;

	public DownloadBlock(int threadId, int startPos, int endPos, int completeSize, String url) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.completeSize = completeSize;
		this.url = url;
	}

	public int getThreadId() {
		return threadId;
	}

	public int getStartPos() {
		return startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public int getCompleteSize() {
		return completeSize;
	}

	public String getUrl() {
		return url;
	}
}
