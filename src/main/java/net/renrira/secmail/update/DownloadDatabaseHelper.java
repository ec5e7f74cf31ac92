package net.renrira.secmail.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download_info table, one row per download block, so a download resumes after a restart.
 */
final class DownloadDatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "download.db";
	private static final int DB_VERSION = 1;

	DownloadDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table download_info(" + DownloadInfoColumns.ID + " integer primary key autoincrement, "
				+ DownloadInfoColumns.THREAD_ID + " integer, " + DownloadInfoColumns.START_POS + " integer, "
				+ DownloadInfoColumns.END_POS + " integer, " + DownloadInfoColumns.COMPLETE_SIZE + " integer, "
				+ DownloadInfoColumns.URL + " text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists download_info");
		onCreate(db);
	}
}
