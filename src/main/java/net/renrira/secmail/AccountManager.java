package net.renrira.secmail;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The accounts and the preferences file that holds them ("SP"): the uuid list "accountUuids",
 * "defaultAccount" and every "uuid.key" of AccountPersister, plus the global settings of Secmail.
 */
public class AccountManager {
    private static AccountManager instance;

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Every account object handed out, stored or still being set up, by uuid.
     */
    private final Map<String, Account> accounts = new HashMap<String, Account>();

    private AccountManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
    }

    /**
     * The one instance of the running application.
     */
    public static synchronized AccountManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new AccountManager(application);
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    private List<String> getStoredUuids() {
        List<String> uuids = new ArrayList<String>();
        for (String uuid : preferences.getString("accountUuids", "").split(",")) {
            if (uuid.length() > 0) {
                uuids.add(uuid);
            }
        }
        return uuids;
    }

    /**
     * The saved accounts, in the order they were added.
     */
    public synchronized Account[] getAccounts() {
        List<Account> list = new ArrayList<Account>();
        for (String uuid : getStoredUuids()) {
            Account account = accounts.get(uuid);
            if (account == null) {
                account = new Account(preferences, uuid);
                accounts.put(uuid, account);
            }
            list.add(account);
        }
        return list.toArray(new Account[list.size()]);
    }

    /**
     * A saved account or one still being set up; null if unknown.
     */
    public synchronized Account getAccount(String uuid) {
        getAccounts();
        return accounts.get(uuid);
    }

    public synchronized Account findAccountByEmail(String email) {
        for (Account account : getAccounts()) {
            if (account.getEmail() != null && account.getEmail().equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    /**
     * The account shown under this name in the list of senders.
     */
    public synchronized Account getAccountByName(String name) {
        for (Account account : getAccounts()) {
            if (account.getDescription() != null && account.getDescription().equals(name)) {
                return account;
            }
        }
        return null;
    }

    /**
     * A new account with default settings; it is listed once saved.
     */
    public synchronized Account newAccount() {
        Account account = new Account(context);
        accounts.put(account.getUuid(), account);
        return account;
    }

    /**
     * Drops the accounts made by newAccount that were never saved.
     */
    public synchronized void clearPendingAccounts() {
        List<String> stored = getStoredUuids();
        for (Iterator<String> it = accounts.keySet().iterator(); it.hasNext(); ) {
            if (!stored.contains(it.next())) {
                it.remove();
            }
        }
    }

    public synchronized void deleteAccount(Account account) {
        accounts.remove(account.getUuid());
        List<String> uuids = getStoredUuids();
        uuids.remove(account.getUuid());
        StringBuilder list = new StringBuilder();
        for (String uuid : uuids) {
            list.append(list.length() > 0 ? "," : "").append(uuid);
        }
        SharedPreferences.Editor editor = preferences.edit();
        account.delete(editor, preferences);
        editor.putString("accountUuids", list.toString());
        if (account.getUuid().equals(preferences.getString("defaultAccount", null))) {
            editor.remove("defaultAccount");
        }
        editor.commit();
    }

    /**
     * The chosen default account, else the first one; null when there is no account.
     */
    public synchronized Account getDefaultAccount() {
        Account[] all = getAccounts();
        String uuid = preferences.getString("defaultAccount", null);
        for (Account account : all) {
            if (account.getUuid().equals(uuid)) {
                return account;
            }
        }
        return all.length > 0 ? all[0] : null;
    }

    public synchronized String getDefaultAccountUuid() {
        Account account = getDefaultAccount();
        return account != null ? account.getUuid() : null;
    }

    public synchronized void setDefaultAccount(Account account) {
        preferences.edit().putString("defaultAccount", account.getUuid()).commit();
    }

    /**
     * Reads the account's stored settings again.
     */
    public synchronized void refreshAccount(Account account) {
        account.load(preferences);
    }

    public synchronized void refresh(String uuid) {
        Account account = getAccount(uuid);
        if (account != null) {
            refreshAccount(account);
        }
    }

    /**
     * Forgets every loaded account; they are read again on the next call.
     */
    public synchronized void resetState() {
        accounts.clear();
    }
}
