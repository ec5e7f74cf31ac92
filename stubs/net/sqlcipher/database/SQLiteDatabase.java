package net.sqlcipher.database;

import android.content.ContentValues;

import java.io.File;

/**
 * Stand-in for SQLCipher's database (net.sqlcipher.database; SQLCipher is native only): the members the
 * contacts store calls, over android.database.sqlite. The passphrase is taken but the file is not encrypted.
 */
public class SQLiteDatabase {
	final android.database.sqlite.SQLiteDatabase db;

	private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	public static SQLiteDatabase openOrCreateDatabase(File file, String password) {
		return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	public void close() {
		db.close();
	}
}
