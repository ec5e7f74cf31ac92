package net.renrira.secmail.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.settings.check.LocalStore;
import net.renrira.secmail.store.MessagingException;

/**
 * The stored attachments: &lt;account uuid&gt;/&lt;attachment id&gt;/RAW (the content) and .../VIEW
 * (the same for viewers, with name and size).
 */
public class AttachmentProvider extends ContentProvider {
    public static final String AUTHORITY = "net.renrira.secmail.attachmentprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static Uri getAttachmentUri(Account account, long attachmentId) {
        return CONTENT_URI.buildUpon().appendPath(account.getUuid()).appendPath(Long.toString(attachmentId))
                .appendPath("RAW").build();
    }

    public static Uri getAttachmentViewUri(Account account, long attachmentId) {
        return CONTENT_URI.buildUpon().appendPath(account.getUuid()).appendPath(Long.toString(attachmentId))
                .appendPath("VIEW").build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private LocalStore getStore(Uri uri) throws FileNotFoundException {
        Account account = AccountManager.getInstance(getContext()).getAccount(uri.getPathSegments().get(0));
        if (account == null) {
            throw new FileNotFoundException("Unknown account in " + uri);
        }
        try {
            return account.getLocalStore();
        } catch (MessagingException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    /**
     * mime_type, name and size of the attachment, or null.
     */
    private String[] getInfo(Uri uri) {
        try {
            Cursor c = getStore(uri).getDatabase().rawQuery("SELECT mime_type, name, size FROM attachments WHERE id = ?",
                    new String[] {uri.getPathSegments().get(1)});
            try {
                return c.moveToFirst() ? new String[] {c.getString(0), c.getString(1), c.getString(2)} : null;
            } finally {
                c.close();
            }
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = getStore(uri).getAttachmentFile(Long.parseLong(uri.getPathSegments().get(1)));
        if (!file.exists()) {
            throw new FileNotFoundException(uri + " is not downloaded");
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        String[] info = getInfo(uri);
        return info != null ? info[0] : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        String[] info = getInfo(uri);
        MatrixCursor cursor = new MatrixCursor(columns);
        if (info != null) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) {
                    row[i] = info[1];
                } else if (OpenableColumns.SIZE.equals(columns[i])) {
                    row[i] = info[2];
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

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
