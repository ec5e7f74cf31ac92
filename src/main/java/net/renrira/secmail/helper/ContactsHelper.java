package net.renrira.secmail.helper;

import android.content.Context;
import android.database.Cursor;

import net.renrira.secmail.Account;
import net.renrira.secmail.provider.ContactsProvider;
import net.renrira.secmail.store.Address;

/**
 * Reads the app's contacts (ContactsProvider) for names shown beside addresses.
 */
public final class ContactsHelper {
    private static final String[] NAME_PROJECTION = new String[] { "name" };

    private final Context context;

    private ContactsHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ContactsHelper getInstance(Context context) {
        return new ContactsHelper(context);
    }

    /**
     * Whether one of the addresses is the account's own.
     */
    public static boolean containsMe(Account account, Address[] addresses) {
        if (addresses != null) {
            for (Address address : addresses) {
                if (account.isAnIdentity(address)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("name"));
    }

    public String getEmail(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("email"));
    }

    /**
     * The name stored for the address, or null when it is not a contact.
     */
    private String getNameForAddress(String address) {
        if (address == null) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(ContactsProvider.CONTENT_URI, NAME_PROJECTION,
                "email = ?", new String[] { address }, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The contact names of the addresses, else their own names, else the addresses, joined with ", ".
     */
    public CharSequence toFriendly(Address[] addresses) {
        StringBuilder sb = new StringBuilder();
        for (Address address : addresses) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            String name = getNameForAddress(address.getAddress());
            if (StringUtils.isEmpty(name)) {
                name = StringUtils.isEmpty(address.getPersonal()) ? address.getAddress() : address.getPersonal();
            }
            sb.append(name);
        }
        return sb;
    }
}
