package net.renrira.secmail.settings.check;

import android.content.Context;

import net.renrira.secmail.crypto.LocalSecurity;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Opens the contacts database (table contact_storage) for ContactsProvider, which closes it after each
 * change. The database is keyed with the device secret.
 */
public final class DatabaseHelper {
    private static final String DATABASE_NAME = "contacts.db";
    private static final String CREATE_CONTACTS = "CREATE TABLE IF NOT EXISTS contact_storage ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, deleted INTEGER DEFAULT 0, name TEXT, email TEXT, "
            + "photo_uri TEXT, phone TEXT, department TEXT, company TEXT, other_info TEXT)";

    private final Context context;

    public DatabaseHelper(Context context) {
        this.context = context;
    }

    public synchronized SQLiteDatabase getDatabase() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DATABASE_NAME),
                LocalSecurity.getDeviceSecret());
        db.execSQL(CREATE_CONTACTS);
        return db;
    }
}
