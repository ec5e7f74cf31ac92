package net.renrira.secmail.settings.check;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;

import net.renrira.secmail.Account;
import net.renrira.secmail.provider.EmailProvider;
import net.renrira.secmail.store.AccountInfoLoader;
import net.renrira.secmail.store.MessagingException;

/**
 * The mail of one account on this device: an SQLite database (folders, messages, attachments and
 * the commands waiting for the server) plus a directory with each message as received and each
 * attachment's content.
 */
public class LocalStore extends AccountInfoLoader {
    /**
     * Uids of messages that are not on the server yet start with this.
     */
    public static final String LOCAL_UID_PREFIX = "K9LOCAL:";

    private static final int DB_VERSION = 1;

    final Application application;
    private final String databaseName;
    private final File directory;
    private final SQLiteOpenHelper helper;

    /**
     * A server operation that was done locally and still has to be done on the server.
     */
    public static class PendingCommand {
        public final long id;
        public final String command;
        public final String[] arguments;

        PendingCommand(long id, String command, String[] arguments) {
            this.id = id;
            this.command = command;
            this.arguments = arguments;
        }
    }

    public LocalStore(Account account, Application application) throws LocalStoreException {
        super(account);
        this.application = application;
        databaseName = account.getUuid() + ".db";
        directory = new File(application.getFilesDir(), account.getUuid());
        new File(directory, "messages").mkdirs();
        new File(directory, "attachments").mkdirs();
        helper = new SQLiteOpenHelper(application, databaseName, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE folders (id INTEGER PRIMARY KEY, name TEXT UNIQUE, server_id TEXT,"
                        + " last_updated INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY, folder_id INTEGER, uid TEXT,"
                        + " subject TEXT, date INTEGER, internal_date INTEGER, flags TEXT, sender_list TEXT,"
                        + " to_list TEXT, cc_list TEXT, bcc_list TEXT, message_id TEXT, thread_root INTEGER,"
                        + " thread_refs TEXT, size INTEGER DEFAULT 0,"
                        + " preview TEXT, html_content TEXT, text_content TEXT, mime_type TEXT,"
                        + " attachment_count INTEGER DEFAULT 0, read INTEGER DEFAULT 0, flagged INTEGER DEFAULT 0,"
                        + " answered INTEGER DEFAULT 0, forwarded INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0,"
                        + " UNIQUE (folder_id, uid))");
                db.execSQL("CREATE INDEX msg_thread ON messages (thread_root)");
                db.execSQL("CREATE INDEX msg_message_id ON messages (message_id)");
                db.execSQL("CREATE TABLE attachments (id INTEGER PRIMARY KEY, message_id INTEGER,"
                        + " content_type TEXT, content_disposition TEXT, content_id TEXT, name TEXT,"
                        + " mime_type TEXT, size INTEGER)");
                db.execSQL("CREATE TABLE pending_commands (id INTEGER PRIMARY KEY, command TEXT, arguments TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        try {
            helper.getWritableDatabase();
        } catch (SQLException e) {
            throw new LocalStoreException("Unable to open the local store of " + account.getUuid(), e);
        }
    }

    /**
     * Whether the account's database was left by an older version of this store; opening the store upgrades it.
     */
    public static boolean isOutdated(Account account, Application application) {
        File file = application.getDatabasePath(account.getUuid() + ".db");
        if (!file.exists()) {
            return false;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return db.getVersion() < DB_VERSION;
        } finally {
            db.close();
        }
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    /**
     * The folder of that name; it is created when first opened or written to.
     */
    @Override
    public LocalFolder getFolder(String name) {
        return new LocalFolder(this, name);
    }

    public LocalFolder getFolder(long id) throws MessagingException {
        Cursor c = getDatabase().rawQuery("SELECT name FROM folders WHERE id = ?", new String[] {Long.toString(id)});
        try {
            if (!c.moveToFirst()) {
                throw new LocalStoreException("No folder with id " + id);
            }
            return new LocalFolder(this, c.getString(0));
        } finally {
            c.close();
        }
    }

    /**
     * The folders that exist here, in the order they were made.
     */
    @Override
    public List<LocalFolder> getFolders(boolean forceRefresh) throws MessagingException {
        List<LocalFolder> folders = new ArrayList<LocalFolder>();
        Cursor c = getDatabase().rawQuery("SELECT name FROM folders ORDER BY id", null);
        try {
            while (c.moveToNext()) {
                folders.add(new LocalFolder(this, c.getString(0)));
            }
        } finally {
            c.close();
        }
        return folders;
    }

    public List<LocalFolder> getPersonalNamespaces(boolean forceRefresh) throws MessagingException {
        return getFolders(forceRefresh);
    }

    /**
     * A local store has no connection to open.
     */
    @Override
    public void connect() {
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void checkSettings() throws MessagingException {
        try {
            getDatabase();
        } catch (SQLException e) {
            throw new LocalStoreException("Unable to open the local store", e);
        }
    }

    /**
     * Drops the database and the files of this account; the store is unusable afterwards.
     */
    public void delete() {
        helper.close();
        application.deleteDatabase(databaseName);
        FileUtils.deleteQuietly(directory);
        AccountInfoLoader.resetStores(account);
    }

    File getMessageFile(long messageId) {
        return new File(directory, "messages/" + messageId + ".eml");
    }

    /**
     * Where the content of an attachment is kept once it is on the device.
     */
    public File getAttachmentFile(long attachmentId) {
        return new File(directory, "attachments/" + attachmentId);
    }

    /**
     * Tells EmailProvider's cursors of this account that the messages changed.
     */
    void notifyChange() {
        application.getContentResolver().notifyChange(getNotificationUri(account), null);
    }

    public static Uri getNotificationUri(Account account) {
        return Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/" + account.getUuid());
    }

    /**
     * The message with this database id, in whichever folder; null if there is none.
     */
    public LocalMessage getMessage(long id) throws MessagingException {
        Cursor c = getDatabase().rawQuery("SELECT f.name, m.uid FROM messages m JOIN folders f ON f.id = m.folder_id"
                + " WHERE m.id = ?", new String[] {Long.toString(id)});
        try {
            return c.moveToFirst() ? getFolder(c.getString(0)).getMessage(c.getString(1)) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Every message of the thread the given message belongs to, in all folders.
     */
    public List<LocalMessage> getThreadMessages(long messageId) throws MessagingException {
        List<LocalMessage> messages = new ArrayList<LocalMessage>();
        Cursor c = getDatabase().rawQuery("SELECT f.name, m.uid FROM messages m JOIN folders f ON f.id = m.folder_id"
                + " WHERE m.deleted = 0 AND m.thread_root = (SELECT thread_root FROM messages WHERE id = ?)"
                + " ORDER BY m.id", new String[] {Long.toString(messageId)});
        try {
            while (c.moveToNext()) {
                LocalMessage message = getFolder(c.getString(0)).getMessage(c.getString(1));
                if (message != null) {
                    messages.add(message);
                }
            }
        } finally {
            c.close();
        }
        return messages;
    }

    /**
     * Records an operation the server still has to do; the remote part of the controller works
     * through these in order.
     */
    public void addPendingCommand(String command, String... arguments) {
        ContentValues values = new ContentValues();
        values.put("command", command);
        JSONArray list = new JSONArray();
        for (String argument : arguments) {
            list.put(argument);
        }
        values.put("arguments", list.toString());
        getDatabase().insert("pending_commands", null, values);
    }

    public List<PendingCommand> getPendingCommands() {
        List<PendingCommand> commands = new ArrayList<PendingCommand>();
        Cursor c = getDatabase().rawQuery("SELECT id, command, arguments FROM pending_commands ORDER BY id", null);
        try {
            while (c.moveToNext()) {
                JSONArray list = new JSONArray(c.getString(2));
                String[] arguments = new String[list.length()];
                for (int i = 0; i < arguments.length; i++) {
                    arguments[i] = list.getString(i);
                }
                commands.add(new PendingCommand(c.getLong(0), c.getString(1), arguments));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
        return commands;
    }

    public void removePendingCommand(long id) {
        getDatabase().delete("pending_commands", "id = ?", new String[] {Long.toString(id)});
    }
}
