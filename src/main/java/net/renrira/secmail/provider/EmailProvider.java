package net.renrira.secmail.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.settings.check.LocalStore;
import net.renrira.secmail.store.MessagingException;

/**
 * The messages of the local stores, by account:
 * account/&lt;uuid&gt;/messages (one row a message), account/&lt;uuid&gt;/messages/threaded (one row a
 * thread: its newest message and thread_count) and account/&lt;uuid&gt;/thread/&lt;message id&gt; (the
 * messages of that message's thread). Rows are built from the columns asked for, by name.
 */
public class EmailProvider extends ContentProvider {
    public static final String AUTHORITY = "net.renrira.secmail.provider.email";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    private static final int MESSAGES = 1;
    private static final int MESSAGES_THREADED = 2;
    private static final int THREAD = 3;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, "account/*/messages", MESSAGES);
        URI_MATCHER.addURI(AUTHORITY, "account/*/messages/threaded", MESSAGES_THREADED);
        URI_MATCHER.addURI(AUTHORITY, "account/*/thread/#", THREAD);
    }

    /**
     * Every message column by its name, and the id once more as "_id", the row id CursorAdapter needs; the
     * account uuid is the one parameter.
     */
    private static final String MESSAGE_ROWS = "SELECT m.id AS id, m.id AS _id, m.uid AS uid, m.internal_date AS internal_date,"
            + " m.subject AS subject, m.date AS date, m.sender_list AS sender_list, m.to_list AS to_list,"
            + " m.cc_list AS cc_list, m.read AS read, m.flagged AS flagged, m.answered AS answered,"
            + " m.forwarded AS forwarded, m.attachment_count AS attachment_count, m.folder_id AS folder_id,"
            + " m.preview AS preview, m.flags AS flags, ? AS account_uuid, f.name AS name,"
            + " m.thread_root AS thread_root, m.text_content AS text_content"
            + " FROM messages m JOIN folders f ON f.id = m.folder_id WHERE m.deleted = 0";

    private static final Set<String> COLUMNS = new HashSet<String>(Arrays.asList("id", "uid", "internal_date",
            "subject", "date", "sender_list", "to_list", "cc_list", "read", "flagged", "answered", "forwarded",
            "attachment_count", "folder_id", "preview", "flags", "account_uuid", "name", "thread_root", "_id"));

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = URI_MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String uuid = uri.getPathSegments().get(1);
        Account account = AccountManager.getInstance(getContext()).getAccount(uuid);
        if (account == null) {
            throw new IllegalArgumentException("Unknown account " + uuid);
        }
        StringBuilder columns = new StringBuilder();
        for (String column : projection != null ? projection : COLUMNS.toArray(new String[0])) {
            if (!COLUMNS.contains(column) && !(match == MESSAGES_THREADED && column.equals("thread_count"))) {
                throw new IllegalArgumentException("Unknown column " + column);
            }
            columns.append(columns.length() > 0 ? ", " : "").append(column);
        }
        List<String> args = new ArrayList<String>();
        args.add(uuid);
        String where = TextUtils.isEmpty(selection) ? "" : " WHERE (" + selection + ")";
        String sql;
        if (match == MESSAGES) {
            sql = "SELECT " + columns + " FROM (" + MESSAGE_ROWS + ")" + where;
        } else if (match == MESSAGES_THREADED) {
            sql = "SELECT " + columns + " FROM (SELECT *, MAX(date) AS thread_date, COUNT(*) AS thread_count FROM ("
                    + MESSAGE_ROWS + ")" + where + " GROUP BY thread_root)";
        } else {
            args.add(uri.getLastPathSegment());
            sql = "SELECT " + columns + " FROM (" + MESSAGE_ROWS + ") WHERE thread_root ="
                    + " (SELECT thread_root FROM messages WHERE id = ?)"
                    + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        sql += " ORDER BY " + (TextUtils.isEmpty(sortOrder) ? "date DESC, id DESC" : sortOrder);
        try {
            Cursor cursor = account.getLocalStore().getDatabase().rawQuery(sql, args.toArray(new String[args.size()]));
            cursor.setNotificationUri(getContext().getContentResolver(), LocalStore.getNotificationUri(account));
            return cursor;
        } catch (MessagingException e) {
            throw new IllegalStateException("Unable to open the local store of " + uuid, e);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Messages are written through MessagingController and the local store only.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
