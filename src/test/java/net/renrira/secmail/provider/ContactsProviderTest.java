package net.renrira.secmail.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import net.renrira.secmail.helper.ContactsHelper;
import net.renrira.secmail.store.Address;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        insert("Zhang San", "zhangsan@mail.example");
        insert("O'Brien", "obrien@mail.example");
        insert("Li Si", "lisi@other.example");
    }

    @Test
    public void contactsAreListedFilteredByPathAndNamedForAddresses() {
        assertEquals(List.of("Zhang San", "O'Brien", "Li Si"), names(ContactsProvider.CONTENT_URI));
        // the path segment matches addresses or names
        assertEquals(List.of("Zhang San", "O'Brien"), names(Uri.withAppendedPath(ContactsProvider.CONTENT_URI, "mail.example")));
        assertEquals(List.of("O'Brien"), names(Uri.withAppendedPath(ContactsProvider.CONTENT_URI, "o'b")));
        assertEquals(List.of(), names(Uri.withAppendedPath(ContactsProvider.CONTENT_URI, "x' or '1'='1")));

        CharSequence shown = ContactsHelper.getInstance(RuntimeEnvironment.getApplication()).toFriendly(new Address[] {
                new Address("lisi@other.example", null), new Address("wang@mail.example", "Wang"),
                new Address("nobody@mail.example", null) });
        assertEquals("Li Si, Wang, nobody@mail.example", shown.toString());
    }

    @Test
    public void deleteByAddressAndRefusals() {
        assertEquals(1, resolver.delete(Uri.withAppendedPath(ContactsProvider.CONTENT_URI, "lisi@other.example"), null, null));
        assertEquals(List.of("Zhang San", "O'Brien"), names(ContactsProvider.CONTENT_URI));
        try {
            resolver.query(ContactsProvider.CONTENT_URI, new String[] { "name", "password" }, null, null, null);
            fail("unknown column");
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.insert(Uri.withAppendedPath(ContactsProvider.CONTENT_URI, "x"), new ContentValues());
            fail("insert on a contact path");
        } catch (IllegalArgumentException expected) {
        }
    }

    private void insert(String name, String email) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("email", email);
        resolver.insert(ContactsProvider.CONTENT_URI, values);
    }

    private List<String> names(Uri uri) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, ContactsProvider.DEFAULT_PROJECTION, null, null, "_id")) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(1));
            }
        }
        return names;
    }
}
