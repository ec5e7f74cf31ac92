package net.renrira.secmail.store;

import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

/**
 * 一封邮件. 保存 uid、所在文件夹、数据库 id、标记和接收时间; 邮件头与邮件体由子类
 * (MimeMessage 及本地/远程 store 的邮件类)实现.
 */
public abstract class MailMessage implements Part {
    protected String uid;
    protected Folder folder;
    /** 本地数据库中的 id, -1 表示尚未保存 */
    protected long id = -1;
    protected final Set<Flag> flags = EnumSet.noneOf(Flag.class);
    protected Date internalDate;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getId() {
        return id;
    }

    public Folder getFolder() {
        return folder;
    }

    public boolean isSet(Flag flag) {
        return flags.contains(flag);
    }

    /**
     * 子类可在此把标记写入存储.
     */
    public void setFlag(Flag flag, boolean set) throws MessagingException {
        if (set) {
            flags.add(flag);
        } else {
            flags.remove(flag);
        }
    }

    public Flag[] getFlags() {
        return flags.toArray(new Flag[flags.size()]);
    }

    public Date getInternalDate() {
        return internalDate;
    }

    public void setInternalDate(Date internalDate) {
        this.internalDate = internalDate;
    }

    public abstract String getSubject();

    public abstract void setSubject(String subject);

    public abstract Date getSentDate();

    public abstract void setSentDate(Date sentDate);

    public abstract void setMessageId(String messageId);

    /**
     * 从不返回 null; 没有发件人时为空数组.
     */
    public abstract Address[] getFrom();

    public abstract void setFrom(Address from);

    /**
     * 从不返回 null; 没有该类收件人时为空数组.
     */
    public abstract Address[] getRecipients(RecipientType type);

    public abstract void setRecipients(RecipientType type, Address[] addresses);

    public abstract void addRecipients(RecipientType type, Address[] addresses);

    public abstract void setReplyTo(Address[] replyTo);

    /**
     * 按出现顺序列出邮件头名称(同名只列一次).
     */
    public abstract Set<String> getHeaderNames();

    public abstract boolean hasAttachments();

    /**
     * 正文开头的一段纯文本, 用于列表显示.
     */
    public abstract String getPreview();
}
