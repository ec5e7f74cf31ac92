/*
 * Holds one download's total size, completed size and URL and formats them in toString. Only the
 * no-argument constructor, the public fileSize field and toString can be reached from outside the
 * class, so complete and urlString keep their defaults unless set inside it.
 */
package net.renrira.secmail.update;

/**
 * Download progress record.
 */
public final class LoadInfo {
	public int fileSize;// file size
	private int complete;// completed size
	private String urlString;// download URL

	public LoadInfo() {
		super();
	}

	private LoadInfo(int fileSize, int complete, String urlstring) {
		this.fileSize = fileSize;
		this.complete = complete;
		this.urlString = urlstring;
	}

	private int getFileSize() {
		return fileSize;
	}

	private void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	private void setUrlString(String urlString) {
		this.urlString = urlString;
	}

	private int getComplete() {
		return complete;
	}

	private void setComplete(int complete) {
		this.complete = complete;
	}

	private String getUrlString() {
		return urlString;
	}

	public String toString() {
		return "LoadInfo [fileSize=" + fileSize + ", complete=" + complete
				+ ", urlstring=" + urlString + "]";
	}
}
