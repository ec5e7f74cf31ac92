/*
 * Base class for remote mail stores, plus static caches that hand out one store per URI or per
 * account. getStore picks IMAP, POP3 or EAS from the URI prefix and keeps the instance in a map
 * guarded by the class lock. getLocalStore keeps one LocalStore per account UUID behind a
 * per-account lock object. createStoreUri and parseStoreUri convert between AccountInfo and URI
 * strings through the same three store classes, and resetStores drops both kinds of cached store
 * so the next get call builds a fresh one.
 */
package net.renrira.secmail.store;

import android.app.Application;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.renrira.secmail.Account;
import net.renrira.secmail.helper.Logger;
import net.renrira.secmail.settings.check.EasStore;
import net.renrira.secmail.settings.check.ImapStore;
import net.renrira.secmail.settings.check.LocalStore;
import net.renrira.secmail.settings.check.LocalStoreException;
import net.renrira.secmail.settings.check.Pop3Store;

/**
 * 邮件 Store 的基类，缓存远程与本地 Store 实例
 */
public abstract class AccountInfoLoader {
    protected static final int SOCKET_TIMEOUT = 60000;
    protected static final int CONNECT_TIMEOUT = 10000;

    /**
     * Plain HashMap; it is only read or changed inside getStore and removeStore, which both
     * synchronize on the class.
     */
    private static HashMap storeInstances = new HashMap();
    private static ConcurrentHashMap localStores = new ConcurrentHashMap();
    /**
     * One lock object per account UUID; entries are never removed, so every later getLocalStore
     * call for that account locks the same object.
     */
    private static ConcurrentHashMap storeLocks = new ConcurrentHashMap();

    public final Account account;

    /**
     * 是否支持推送
     */
    public boolean isPushCapable() {
        // The capability checks all default to false except supportsFolderExpunge; subclasses
        // override the ones they support.
        return false;
    }

    /**
     * 是否支持部分获取
     */
    public boolean supportsPartialFetch() {
        return false;
    }

    /**
     * 是否支持查找
     */
    public boolean supportsSearch() {
        return false;
    }

    /**
     * 是否支持按日期查找
     */
    public boolean supportsSearchByDate() {
        return false;
    }

    /**
     * 是否支持文件夹清除
     */
    public boolean supportsFolderExpunge() {
        return true;
    }

    /**
     * 定制扩展option设置
     */
    public void setStoreOptions(MailMessage[] options) {
    }

    /**
     * 是否支持复制消息操作
     */
    public boolean supportsCopy() {
        return false;
    }

    /**
     * 是否支持移动消息操作
     */
    public boolean supportsMoveMessages() {
        return false;
    }

    /**
     * 返回 {@link Pusher}
     */
    public Pusher getPusher(StoreListener nullListener) {
        return null;
    }

    /**
     * 返回该账号的一个Folder
     */
    public abstract Folder getFolder(String name);

    /**
     * 返回所有的Folder
     */
    public abstract List getFolders(boolean forceRefresh) throws MessagingException;

    /**
     * 获取server connection
     */
    public abstract void connect() throws MessagingException;

    /**
     * 断开server connection
     */
    public abstract void disconnect() throws MessagingException;

    /**
     * 检查服务器设置：连接并登录，失败时抛出异常
     */
    public abstract void checkSettings() throws MessagingException;

    protected AccountInfoLoader(Account account) {
        this.account = account;
    }

    public final Account getAccount() {
        return account;
    }

    /**
     * 创建store uri字符串
     */
    public static String createStoreUri(AccountInfo server) {
        String uri;
        // Matches the protocol exactly and case-sensitively, so "imap" or a null protocol falls
        // through to the IllegalArgumentException.
        if ("IMAP".equals(server.protocol)) {
            uri = ImapStore.createUri(server);
        } else if ("POP3".equals(server.protocol)) {
            uri = Pop3Store.createUri(server);
        } else if ("EAS".equals(server.protocol)) {
            uri = EasStore.createUri(server);
        } else {
            throw new IllegalArgumentException("Not a valid store URI");
        }

        return uri;
    }

    public static AccountInfo parseStoreUri(String uri) {
        AccountInfo result;
        // Unlike createStoreUri, this checks lowercase prefixes of the URI, so "imap..." is parsed
        // but "IMAP..." throws.
        if (uri.startsWith("imap")) {
            result = ImapStore.decodeUri(uri);
        } else if (uri.startsWith("pop3")) {
            result = Pop3Store.decodeUri(uri);
        } else if (uri.startsWith("eas")) {
            result = EasStore.decodeUri(uri);
        } else {
            throw new IllegalArgumentException("Not a valid store URI");
        }
        return result;
    }

    /**
     * 按账户缓存 LocalStore 单例，使不同的线程使用相同的实例
     */
    public static LocalStore getLocalStore(Account account, Application application) throws LocalStoreException {
        LocalStore store;
        String accountUUID = account.getUuid();
        // putIfAbsent keeps the first lock object if two threads race, so both then synchronize on
        // the same one and only one of them creates the LocalStore; other accounts use other locks
        // and are not blocked.
        storeLocks.putIfAbsent(accountUUID, new Object());
        synchronized (storeLocks.get(accountUUID)) {
            store = (LocalStore)localStores.get(accountUUID);
            if (store == null) {
                store = new LocalStore(account, application);
                localStores.put(accountUUID, store);
            }
        }
        return store;
    }

    /**
     * 获取远程store的单例.
     */
    public static synchronized AccountInfoLoader getStore(Account account) throws MessagingException {
        String uri = account.getStoreUri();

        if (uri.startsWith("local")) {
            throw new RuntimeException("Asked to get non-local Store object but given LocalStore URI");
        }
        // Keyed by the URI string, so accounts with equal store URIs share one instance, built
        // with whichever account asked first.
        AccountInfoLoader store = (AccountInfoLoader)storeInstances.get(uri);
        if (store == null) {
            if (uri.startsWith("imap")) {
                store = new ImapStore(account);
            } else if (uri.startsWith("pop3")) {
                store = new Pop3Store(account);
            } else if (uri.startsWith("eas")) {
                store = new EasStore(account);
            }
            if (store != null) {
                storeInstances.put(uri, store);
            }
        }
        // Reached when the URI is new and matches none of the three prefixes; nothing is cached
        // for it.
        if (store == null) {
            throw new MessagingException("Unable to locate an applicable Store for " + uri);
        }
        return store;
    }

    /**
     * 删除Store instances.
     */
    public static void resetStores(Account account) {
        // Drop the cached remote store instance
        try {
            // Each reset step has its own try, so a failure in one is logged and the local store
            // is still dropped; one such failure is the RuntimeException removeStore throws for a
            // local URI.
            removeStore(account);
        } catch (Exception e) {
            Logger.e("secmail", "Failed to reset remote store for account " + account.getUuid(), e);
        }

        try {
            String accountUUID = account.getUuid();
            // Removed without taking the per-account lock; the lock object stays in storeLocks.
            localStores.remove(accountUUID);
        } catch (Exception e) {
            Logger.e("secmail", "Failed to reset local store for account " + account.getUuid(), e);
        }
    }

    private static void resetLocalStore(Account account) {
        String accountUUID = account.getUuid();
        localStores.remove(accountUUID);
    }

    private static synchronized void removeStore(Account account) {
        String uri = account.getStoreUri();
        if (uri.startsWith("local")) {
            throw new RuntimeException("Asked to get non-local Store object but given LocalStore URI");
        }
        storeInstances.remove(uri);
    }
}
