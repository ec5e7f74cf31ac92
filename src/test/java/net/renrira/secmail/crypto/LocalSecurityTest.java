package net.renrira.secmail.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.Key;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalSecurityTest {

    @Test
    public void storedValuesDecryptOnlyWithTheirKey() throws Exception {
        String storeUri = "imap+ssl+://user%40mail.example:secret@imap.mail.example";
        // the default (device) key, as AccountPersister writes the server URIs
        String stored = LocalSecurity.encryptString(storeUri, (SecretKey) null);
        assertFalse(stored.contains("secret"));
        assertEquals(storeUri, LocalSecurity.decryptString(stored, null));

        // a given key, as the 360 login store uses one
        Key key = new SecretKeySpec("0123456789abcdef".getBytes(), "AES");
        String login = LocalSecurity.encryptString("{\"q\":\"1\"}", key);
        assertEquals("{\"q\":\"1\"}", LocalSecurity.decryptString(login, key));
        try {
            LocalSecurity.decryptString(login, null);
            fail("decrypted with the wrong key");
        } catch (Exception expected) {
        }
    }

    @Test
    public void lockPasswordIsCheckedByItsNativeDigest() throws Exception {
        assertFalse(LocalSecurity.isSymKeyEncrypted());
        LocalSecurity.changePassword(null, "first1");
        assertTrue(LocalSecurity.isSymKeyEncrypted());

        LocalSecurity.clearCachedKey();
        assertUnlockRefused("first2");
        LocalSecurity.unlock("first1");

        LocalSecurity.changePassword("first1", "second2");
        assertUnlockRefused("first1");
        LocalSecurity.unlock("second2");

        LocalSecurity.changePassword("second2", null);
        assertFalse(LocalSecurity.isSymKeyEncrypted());
    }

    private static void assertUnlockRefused(String password) {
        try {
            LocalSecurity.unlock(password);
            fail("unlocked with " + password);
        } catch (Exception e) {
            assertEquals("password error", e.getMessage());
        }
    }
}
