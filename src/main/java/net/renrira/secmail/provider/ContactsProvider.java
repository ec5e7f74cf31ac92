/*
 * Serves contacts from the "contact_storage" table of a SQLCipher database opened through
 * DatabaseHelper, addressed either as the whole collection or as contacts/<segment>. Deletes on a
 * single-segment URI bind the segment as the email and add any caller selection to it. Queries
 * first check the requested columns against a fixed list. For a single-segment URI, queries treat
 * the segment as a substring to find in email or name. Inserts are accepted only on the collection
 * URI.
 */
package net.renrira.secmail.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

import net.renrira.secmail.helper.InputSanitizer;
import net.renrira.secmail.settings.check.DatabaseHelper;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class ContactsProvider extends ContentProvider{
	public static final String AUTHORITY  = "net.renrira.secmail.provider.contacts";
	public static final String CONTACTS_PATH = "contacts";
	public static final Uri CONTENT_URI = Uri.parse("content://net.renrira.secmail.provider.contacts/contacts");
	
	public static final String[] DEFAULT_PROJECTION = new String[] {
		"_id",
		"name",
		"email",
		"photo_uri"
	};
	
	private static final int CONTACTS_CODE = 1;
	private static final int CONTACT_ID_CODE = 2;
	
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(AUTHORITY, CONTACTS_PATH, CONTACTS_CODE);
		URI_MATCHER.addURI(AUTHORITY, CONTACTS_PATH + "/*", CONTACT_ID_CODE);
	}
	
	private DatabaseHelper dbHelper;
	private InputSanitizer helper = InputSanitizer.getInstance();
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int deletedCount = 0;
		 SQLiteDatabase db = dbHelper.getDatabase();
		switch (URI_MATCHER.match(uri)) {
			case CONTACTS_CODE:
				deletedCount = db.delete("contact_storage", selection, selectionArgs);
				break;
			case CONTACT_ID_CODE: {
				String email = uri.getLastPathSegment();
				// The email must come first because "email=?" is the first placeholder; for
				// selectionArgs {"x"} the bound arguments become {email, "x"}.
				String[] args = prependArg(email, selectionArgs);
				if (TextUtils.isEmpty(selection)) {
					deletedCount = db.delete("contact_storage", "email=?", args);
				} else {
					// The parentheses keep an OR inside the caller's selection from escaping the
					// email filter.
					deletedCount = db.delete("contact_storage", "email=? and (" + selection + ")", args);
				}
				break;
			}
			default:
				throw new IllegalArgumentException("unknown URI :" + uri);
		}
		// This notifies on the request URI even when nothing was deleted, so cursors registered
		// for it in query are told to reload.
		getContext().getContentResolver().notifyChange(uri, null);
		db.close();
		return deletedCount;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = URI_MATCHER.match(uri);
		Uri result = null;
		SQLiteDatabase db = dbHelper.getDatabase();
		switch (match) {
		case CONTACTS_CODE:
			long newContactId = db.insert("contact_storage", null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			// The returned URI is relative, with no scheme or authority, and db.insert yields -1
			// on failure, which gives contacts/-1.
			result = Uri.parse(CONTACTS_PATH + "/" + newContactId);
			break;
		default:
			throw new IllegalArgumentException("Unkown URI :" +  uri);
		}
		db.close();
		return result;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		checkProjection(projection);
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("contact_storage");
		int match = URI_MATCHER.match(uri);
		// UriMatcher.NO_MATCH is -1, so any negative code means the URI fit neither pattern.
		if (match < 0) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		String query = uri.getLastPathSegment();
		String queryStr = helper.sanitize(uri.getLastPathSegment());
		switch (match) {
		case CONTACT_ID_CODE: {
			String column1 = "email";
			String column2 = "name";
			// the raw segment is matched against the name as well; quotes are doubled for the SQL literal
			String sql = column1 + " like '%" + queryStr + "%' or " + column2 + " like '%" + queryStr + "%' or " + column2 + " like '%" + query.replace("'", "''") + "%'";
			builder.appendWhere(sql);
			break;
		}
		
		default:
			break;
		}
		// SQLiteQueryBuilder ANDs the appended item filter with the caller's selection, and
		// sortOrder is not passed on.
		Cursor resultCursor = builder.query(dbHelper.getDatabase(), projection, selection, selectionArgs, null, null, null);
		resultCursor.setNotificationUri(getContext().getContentResolver(), uri);
		return resultCursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
	
	/**
	 * This builds the argument array for delete; a null rest yields {first}, and {"a","b"} yields
	 * {first, "a", "b"}.
	 */
	private static String[] prependArg(String first, String[] rest) {
		if (rest == null) {
			return new String[] { first };
		}
		String[] args = new String[rest.length + 1];
		args[0] = first;
		System.arraycopy(rest, 0, args, 1, rest.length);
		return args;
	}
	
	/**
	 * A null projection passes and returns all columns, and duplicate names collapse in the set,
	 * but any name outside the list, as in {"name","x"}, throws.
	 */
	private static void checkProjection(String[] projection) {
		String[] available = {"_id", 
			"deleted", "name", 
			"email", "photo_uri", 
			"phone", "department",
			"company", "other_info"};
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException("unknown columns in projection");
			}
		}
	}
}
