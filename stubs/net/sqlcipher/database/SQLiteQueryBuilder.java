package net.sqlcipher.database;

import android.database.Cursor;

/**
 * Stand-in for SQLCipher's query builder (net.sqlcipher.database; SQLCipher is native only): the members
 * ContactsProvider calls, over android.database.sqlite.SQLiteQueryBuilder.
 */
public class SQLiteQueryBuilder {
	private final android.database.sqlite.SQLiteQueryBuilder builder = new android.database.sqlite.SQLiteQueryBuilder();

	public void setTables(String tables) {
		builder.setTables(tables);
	}

	public void appendWhere(CharSequence inWhere) {
		builder.appendWhere(inWhere);
	}

	public Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs,
			String groupBy, String having, String sortOrder) {
		return builder.query(db.db, projection, selection, selectionArgs, groupBy, having, sortOrder);
	}
}
