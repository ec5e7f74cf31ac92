package net.renrira.secmail.update;

/**
 * Column names of the download_info table.
 */
public interface DownloadInfoColumns {
    String ID = "_id";
    String THREAD_ID = "thread_id";
    String START_POS = "start_pos";
    String END_POS = "end_pos";
    /**
     * Spelled this way to match the column name in DownloadDatabase's SQL.
     */
    String COMPLETE_SIZE = "compelete_size"; //已完成的文件大小
    String URL = "url";
}
