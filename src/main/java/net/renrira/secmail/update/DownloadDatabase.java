/*
 * Keeps per-thread download progress rows in the download_info table, keyed by URL and thread id.
 * Each public method opens its own handle through openDatabase, runs one statement or query, and
 * closes the handle in finally, so no connection outlives a call. All public methods are
 * synchronized on the single instance, so their calls run one at a time. Rows for a URL are added
 * by insertThreads, advanced by updateCompleteSize, read back as DownloadBlock objects by
 * queryThreads and removed by deleteByUrl; isNotDownloading reports whether any row exists.
 */
package net.renrira.secmail.update;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 数据库操作
 */
//create, delete, update download info record in database.
public final class DownloadDatabase
{
	/**
	 * Created lazily by getInstance and reused for every later call.
	 */
	private static DownloadDatabase instance = null;

	private DownloadDatabase(final Context context) {
		this.context = context;
	}

	/**
	 * Builds a new DownloadDatabaseHelper on each call and returns its readable database, or null
	 * if opening throws; the exception is discarded.
	 */
	private SQLiteDatabase openDatabase()
	{
		SQLiteDatabase db = null;
		try
		{
			DownloadDatabaseHelper dbh = new DownloadDatabaseHelper(context);
			db = dbh.getReadableDatabase();
		}
		catch (Exception exception)
		{
		}
		return db;
	}

	/**
	 * The Context from the first call is kept; Context arguments on later calls are ignored.
	 */
	public static DownloadDatabase getInstance(final Context context) {
		if (instance == null) {
			instance = new DownloadDatabase(context);
		}
		return instance;
	}

	/**
	 * Sets compelete_size to pos on the row matching both threadId and url; if no row matches,
	 * nothing changes. Errors are printed and swallowed.
	 */
	public synchronized void updateCompleteSize(final int threadId, final int pos, final String url) {
		SQLiteDatabase database = openDatabase();
		try {
			database.execSQL("update download_info set compelete_size=? where thread_id=? and url=?",
					new Object[] { pos, threadId, url });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * Inserts one row per DownloadBlock, in list order, with separate statements, so rows written
	 * before a failure stay. Every item must be a DownloadBlock or the cast throws, which is
	 * caught and stops the remaining inserts.
	 */
	public synchronized void insertThreads(final List infos) {
		SQLiteDatabase database = openDatabase();
		try {
			Iterator iterator = infos.iterator();
			do {
				if (!iterator.hasNext())
					break;
				DownloadBlock info = (DownloadBlock) iterator.next();
				database.execSQL(
						"insert into download_info(thread_id,start_pos,end_pos,compelete_size,url) values (?,?,?,?,?)",
						new Object[] {
						Integer.valueOf(info.getThreadId()),
						Integer.valueOf(info.getStartPos()),
						Integer.valueOf(info.getEndPos()),
						Integer.valueOf(info.getCompleteSize()),
						info.getUrl() });
			} while (true);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * Returns true only when the count query succeeds and finds 0 rows for url; a failed query or
	 * an empty cursor sets count to -1, which gives false.
	 */
	public synchronized boolean isNotDownloading(final String url) {
		boolean result;
		SQLiteDatabase database;
		Cursor cursor;
		int count;

		cursor = null;
		result = true;
		database = null;
		try {
			database = openDatabase();
			cursor = database.rawQuery("select count(*)  from download_info where url=?",
					new String[] { url });

			count = cursor.moveToFirst() ? cursor.getInt(0) : -1;
		} catch (Exception e) {
			e.printStackTrace();
			count = -1;
		} finally {
			if (database != null) {
				database.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		if (count == 0) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Returns a new list with one DownloadBlock per row for url, in cursor order. Columns are read
	 * by position, so the select order must match the constructor arguments: thread id, start,
	 * end, completed size, url. On an error, the rows read so far are returned.
	 */
	public synchronized List queryThreads(final String url) {
		Cursor cursor = null;
		List list = new ArrayList();
		SQLiteDatabase database = openDatabase();
		try {
			cursor = database
					.rawQuery(
							"select thread_id,start_pos,end_pos,compelete_size,url from download_info where url=?",
							new String[] { url });
			while (cursor.moveToNext()) {
				DownloadBlock info = new DownloadBlock(
						cursor.getInt(0),
						cursor.getInt(1),
						cursor.getInt(2),
						cursor.getInt(3),
						cursor.getString(4));
				list.add(info);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Removes every row for url, whatever its thread id.
	 */
	public synchronized void deleteByUrl(final String url) {
		SQLiteDatabase database = openDatabase();
		try {
			database.delete("download_info", "url=?", new String[] { url });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * Set once in the private constructor and used by openDatabase to build the helper.
	 */
	private Context context;
}
