package net.renrira.secmail.store;

import java.util.List;

import net.renrira.secmail.Account;
import net.renrira.secmail.controller.MessagingListener;
import net.renrira.secmail.mail.FetchProfile;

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

    // 以下为与服务器同步所用的操作, 由远程 store (IMAP, POP3, Exchange) 的文件夹实现;
    // 不支持的操作抛出 MessagingException. 远程文件夹在第一次用到时自行打开.

    /**
     * 文件夹是否在服务器上.
     */
    public boolean exists() throws MessagingException {
        throw unsupported("exists");
    }

    public int getMessageCount() throws MessagingException {
        throw unsupported("getMessageCount");
    }

    /**
     * 序号 start..end 的邮件(1 为最早的一封), 带 uid、标记、接收时间和大小; 邮件头与邮件体由 fetch 取.
     */
    public List<? extends MailMessage> getMessages(int start, int end) throws MessagingException {
        throw unsupported("getMessages");
    }

    /**
     * 为这些邮件取来 profile 所列内容: ENVELOPE 为邮件头, BODY 为整封邮件.
     * 远程文件夹按 uid 找到服务器上的邮件, 写入传入的 MimeMessage (可以是本地邮件).
     */
    public void fetch(MailMessage[] messages, FetchProfile profile, MessagingListener listener)
            throws MessagingException {
        throw unsupported("fetch");
    }

    /**
     * 在服务器上设置或清除标记; 带 DELETED 的邮件在 expunge 后删除.
     */
    public void setFlags(MailMessage[] messages, Flag[] flags, boolean value) throws MessagingException {
        throw unsupported("setFlags");
    }

    /**
     * 把邮件(草稿、已发送)存入该文件夹, 文件夹不在时先建立. 按顺序返回存入后的邮件;
     * 远程文件夹中它的 uid 为服务器上的 uid, 服务器未告知时为 null.
     */
    public MailMessage[] appendMessages(MailMessage[] messages) throws MessagingException {
        throw unsupported("appendMessages");
    }

    /**
     * 移到同一 store 的另一文件夹; 按顺序返回新 uid (服务器未告知或邮件不在时为 null).
     */
    public String[] moveMessages(MailMessage[] messages, Folder folder) throws MessagingException {
        throw unsupported("moveMessages");
    }

    /**
     * 删除带 DELETED 标记的邮件.
     */
    public void expunge() throws MessagingException {
        throw unsupported("expunge");
    }

    private MessagingException unsupported(String operation) {
        return new MessagingException(operation + " is not supported by " + getClass().getSimpleName());
    }
}
