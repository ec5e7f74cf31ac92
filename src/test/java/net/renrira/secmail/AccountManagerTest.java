package net.renrira.secmail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.renrira.secmail.store.Address;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    private AccountManager manager;

    @Before
    public void setUp() {
        manager = AccountManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savedAccountLoadsBackUnderTheSameKeys() {
        Account account = manager.newAccount();
        account.setEmail("alice@example.com");
        account.setName("Alice");
        account.setStoreUri("imap+ssl+://alice%40example.com:secret@imap.example.com");
        account.setTransportUri("smtp+ssl+://alice%40example.com:secret@smtp.example.com");
        account.setSentFolderName("Sent Items");
        account.setProtocolType("3");
        account.addAlarmFolder("INBOX");
        account.addAlarmFolder("Work");
        account.setAlwaysSign(true);
        account.setIbcGuid("guid-1");
        account.markIbcRegistered();
        account.setNetworkWarningSuppressed(true);
        account.markSetupComplete();
        account.save(manager);

        SharedPreferences prefs = manager.getPreferences();
        String uuid = account.getUuid();
        assertEquals(uuid, prefs.getString("accountUuids", null));
        // the server URIs are stored encrypted
        assertNotNull(prefs.getString(uuid + ".storeUri", null));
        assertFalse(prefs.getString(uuid + ".storeUri", null).contains("secret"));
        assertEquals("INBOX;Work;".length(), prefs.getString(uuid + "syncFolders", "").length());
        assertTrue(prefs.getBoolean(uuid + "isNotRemind", false));

        manager.resetState();
        Account loaded = manager.getAccount(uuid);
        assertNotSame(account, loaded);
        assertEquals("alice@example.com", loaded.getEmail());
        assertEquals("Alice", loaded.getName());
        assertEquals(account.getStoreUri(), loaded.getStoreUri());
        assertEquals(account.getTransportUri(), loaded.getTransportUri());
        assertEquals("Sent Items", loaded.getSentFolderName());
        assertEquals("3", loaded.getProtocolType());
        assertEquals(account.getAlarmFolders(), loaded.getAlarmFolders());
        assertTrue(loaded.isAlwaysSign());
        assertFalse(loaded.isAlwaysEncrypt());
        assertEquals("guid-1", loaded.getIbcGuid());
        assertTrue(loaded.isIbcRegistered());
        assertTrue(loaded.isDownloadOnMobileAllowed());
        assertTrue(loaded.isAvailable());
        assertEquals(account.getAccountNumber(), loaded.getAccountNumber());
        assertTrue(loaded.isAnIdentity(new Address("ALICE@example.com", null)));
        assertSame(loaded, manager.findAccountByEmail("Alice@Example.com"));
    }

    @Test
    public void accountsAreListedOnceSavedAndDeletingRemovesTheirKeys() {
        Account first = manager.newAccount();
        first.setEmail("a@example.com");
        Account pending = manager.newAccount();
        assertEquals(0, manager.getAccounts().length);
        assertNull(manager.getDefaultAccount());

        first.save(manager);
        Account second = manager.newAccount();
        second.setEmail("b@example.com");
        second.save(manager);
        assertArrayEquals(new Account[] {first, second}, manager.getAccounts());
        // each account takes the lowest number not in use
        assertEquals(0, first.getAccountNumber());
        assertEquals(1, second.getAccountNumber());
        assertSame(first, manager.getDefaultAccount());

        manager.setDefaultAccount(second);
        assertEquals(second.getUuid(), manager.getDefaultAccountUuid());
        assertSame(pending, manager.getAccount(pending.getUuid()));
        manager.clearPendingAccounts();
        assertNull(manager.getAccount(pending.getUuid()));

        manager.deleteAccount(second);
        assertArrayEquals(new Account[] {first}, manager.getAccounts());
        assertSame(first, manager.getDefaultAccount());
        for (String key : manager.getPreferences().getAll().keySet()) {
            assertFalse(key, key.startsWith(second.getUuid()));
        }
        Account third = manager.newAccount();
        third.save(manager);
        assertEquals(1, third.getAccountNumber());
        assertEquals(Collections.singleton("INBOX"), third.getAlarmFolders());
    }
}
