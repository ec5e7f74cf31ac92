package net.renrira.secmail.store;

import net.renrira.secmail.Account;

/**
 * 邮箱账户中的一个文件夹. 本地与远程 store 各自实现.
 */
public abstract class Folder {
    public static final int OPEN_MODE_RW = 0;
    public static final int OPEN_MODE_RO = 1;

    protected final Account account;

    protected Folder(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    public abstract String getName();

    /**
     * 服务器上的文件夹标识; 为空表示文件夹不在服务器上.
     */
    public String getServerId() {
        return getName();
    }

    public abstract void open(int mode) throws MessagingException;

    public void open() throws MessagingException {
        open(OPEN_MODE_RW);
    }

    public abstract void close();

    /**
     * 按 uid 取邮件, 没有时返回 null.
     */
    public abstract MailMessage getMessage(String uid) throws MessagingException;
}
