package net.renrira.secmail.settings.check;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import net.renrira.secmail.controller.MessagingListener;
import net.renrira.secmail.mail.FetchItem;
import net.renrira.secmail.mail.FetchProfile;
import net.renrira.secmail.store.Address;
import net.renrira.secmail.store.BodyPart;
import net.renrira.secmail.store.Flag;
import net.renrira.secmail.store.Folder;
import net.renrira.secmail.store.MailMessage;
import net.renrira.secmail.store.MessagingException;
import net.renrira.secmail.store.Multipart;
import net.renrira.secmail.store.Part;
import net.renrira.secmail.store.RecipientType;
import net.renrira.secmail.store.mime.MessageConverter;
import net.renrira.secmail.store.mime.MimeBodyPart;
import net.renrira.secmail.store.mime.MimeMultipart;
import net.renrira.secmail.store.mime.TextBody;

/**
 * A folder of the local store. It exists in the database once it is opened or written to.
 */
public class LocalFolder extends Folder {
    /**
     * The columns a LocalMessage is read from, in this order.
     */
    static final String COLUMNS = "id, uid, read, flagged, answered, forwarded, deleted, flags, internal_date,"
            + " thread_root, preview, html_content, attachment_count, size";

    private static final Pattern MESSAGE_ID = Pattern.compile("<[^>]+>");

    private final LocalStore store;
    private final String name;

    LocalFolder(LocalStore store, String name) {
        super(store.getAccount());
        this.store = store;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    private SQLiteDatabase db() {
        return store.getDatabase();
    }

    /**
     * The database id, or -1 while the folder does not exist.
     */
    public long getId() {
        Cursor c = db().rawQuery("SELECT id FROM folders WHERE name = ?", new String[] {name});
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    public boolean exists() {
        return getId() != -1;
    }

    /**
     * Makes the folder if it does not exist; a non-null server id is recorded either way.
     */
    public void create(String serverId) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        db().insertWithOnConflict("folders", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (serverId != null) {
            values.put("server_id", serverId);
            db().update("folders", values, "name = ?", new String[] {name});
        }
    }

    private long getOrCreateId() {
        create(null);
        return getId();
    }

    /**
     * The folder's id on the server; empty for a folder that is only on this device.
     */
    @Override
    public String getServerId() {
        Cursor c = db().rawQuery("SELECT server_id FROM folders WHERE name = ?", new String[] {name});
        try {
            return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }

    @Override
    public void open(int mode) throws MessagingException {
        create(null);
    }

    /**
     * The database stays open with the store; nothing to release.
     */
    @Override
    public void close() {
    }

    @Override
    public LocalMessage getMessage(String uid) throws MessagingException {
        List<LocalMessage> messages = query("folder_id = ? AND uid = ?", Long.toString(getId()), uid);
        return messages.isEmpty() ? null : messages.get(0);
    }

    /**
     * The messages of this folder that are not deleted, newest first.
     */
    public List<LocalMessage> getMessages() throws MessagingException {
        return query("folder_id = ? AND deleted = 0 ORDER BY date DESC, id DESC", Long.toString(getId()));
    }

    private List<LocalMessage> query(String selection, String... args) throws MessagingException {
        List<LocalMessage> messages = new ArrayList<LocalMessage>();
        Cursor c = db().rawQuery("SELECT " + COLUMNS + " FROM messages WHERE " + selection, args);
        try {
            while (c.moveToNext()) {
                messages.add(new LocalMessage(this, c));
            }
        } finally {
            c.close();
        }
        return messages;
    }

    public int getUnreadMessageCount() {
        Cursor c = db().rawQuery("SELECT COUNT(*) FROM messages WHERE folder_id = ? AND read = 0 AND deleted = 0",
                new String[] {Long.toString(getId())});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    File getMessageFile(long messageId) {
        return store.getMessageFile(messageId);
    }

    /**
     * The file with the message as it was received (RFC 822).
     */
    public String getMessageFilePath(String uid) throws MessagingException {
        LocalMessage message = getMessage(uid);
        if (message == null) {
            throw new LocalStoreException("No message " + uid + " in " + name);
        }
        return store.getMessageFile(message.getId()).getPath();
    }

    /**
     * Loads what the profile asks for into the given messages of this store. The headers come
     * with every stored message; BODY adds the text and one LocalBodyPart per attachment.
     */
    public void fetch(MailMessage[] messages, FetchProfile profile, MessagingListener listener)
            throws MessagingException {
        if (!profile.contains(FetchItem.BODY)) {
            return;
        }
        for (MailMessage message : messages) {
            if (message instanceof LocalMessage && message.getId() != -1) {
                loadBody((LocalMessage) message);
            }
        }
    }

    private void loadBody(LocalMessage message) throws MessagingException {
        TextBody text = new TextBody(message.getHtmlContent() == null ? "" : message.getHtmlContent());
        List<LocalBodyPart> attachments = new ArrayList<LocalBodyPart>();
        Cursor c = db().rawQuery("SELECT id, content_type, content_disposition, content_id FROM attachments"
                + " WHERE message_id = ? ORDER BY id", new String[] {Long.toString(message.getId())});
        try {
            while (c.moveToNext()) {
                attachments.add(new LocalBodyPart(c.getLong(0), store.getAttachmentFile(c.getLong(0)),
                        c.getString(1), c.getString(2), c.getString(3)));
            }
        } finally {
            c.close();
        }
        if (attachments.isEmpty()) {
            message.loadBody(text);
            return;
        }
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart textPart = new MimeBodyPart();
        textPart.setHeader("Content-Type", "text/html");
        textPart.setBody(text);
        multipart.addBodyPart(textPart);
        for (LocalBodyPart attachment : attachments) {
            multipart.addBodyPart(attachment);
        }
        message.loadBody(multipart);
    }

    /**
     * Stores copies of the messages in this folder; a message with the uid of a stored one
     * replaces it, a message without uid gets a local one. Returns the stored messages.
     */
    public LocalMessage[] appendMessages(MailMessage[] messages) throws MessagingException {
        long folderId = getOrCreateId();
        LocalMessage[] stored = new LocalMessage[messages.length];
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (int i = 0; i < messages.length; i++) {
                long id = storeMessage(db, folderId, messages[i]);
                stored[i] = query("id = ?", Long.toString(id)).get(0);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        store.notifyChange();
        return stored;
    }

    private long storeMessage(SQLiteDatabase db, long folderId, MailMessage message) throws MessagingException {
        if (message.getUid() == null) {
            message.setUid(LocalStore.LOCAL_UID_PREFIX + UUID.randomUUID().toString());
        }
        String html = MessageConverter.getText(message, "text/html");
        String text = MessageConverter.getText(message, "text/plain");
        if (text == null && html != null) {
            text = htmlToText(html);
        } else if (html == null && text != null) {
            html = textToHtml(text);
        }
        List<Part> attachments = new ArrayList<Part>();
        collectAttachments(message, attachments);

        ContentValues values = flagValues(message.getFlags());
        long now = System.currentTimeMillis();
        Date internalDate = message.getInternalDate() != null ? message.getInternalDate() : new Date(now);
        values.put("folder_id", folderId);
        values.put("uid", message.getUid());
        values.put("subject", message.getSubject());
        values.put("date", message.getSentDate() != null ? message.getSentDate().getTime() : internalDate.getTime());
        values.put("internal_date", internalDate.getTime());
        values.put("sender_list", Address.pack(message.getFrom()));
        values.put("to_list", Address.pack(message.getRecipients(RecipientType.TO)));
        values.put("cc_list", Address.pack(message.getRecipients(RecipientType.CC)));
        values.put("bcc_list", Address.pack(message.getRecipients(RecipientType.BCC)));
        values.put("message_id", message.getMessageId() == null ? null : message.getMessageId().trim());
        values.put("preview", message.getPreview());
        values.put("html_content", html);
        values.put("text_content", text);
        values.put("mime_type", message.getMimeType());
        values.put("attachment_count", attachments.size());
        values.put("size", message.getSize());

        long id;
        Cursor c = db.rawQuery("SELECT id FROM messages WHERE folder_id = ? AND uid = ?",
                new String[] {Long.toString(folderId), message.getUid()});
        try {
            id = c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
        if (id != -1) {
            db.update("messages", values, "id = ?", new String[] {Long.toString(id)});
            deleteAttachments(db, id);
        } else {
            id = db.insert("messages", null, values);
            List<String> references = findReferences(message);
            long root = findThreadRoot(db, references);
            ContentValues thread = new ContentValues();
            thread.put("thread_root", root != -1 ? root : id);
            thread.put("thread_refs", TextUtils.join(" ", references));
            db.update("messages", thread, "id = ?", new String[] {Long.toString(id)});
            // the replies stored before it (a sync brings the newest mail first) join its thread
            if (values.getAsString("message_id") != null) {
                db.execSQL("UPDATE messages SET thread_root = ? WHERE thread_root IN (SELECT thread_root FROM messages"
                        + " WHERE instr(thread_refs, ?) > 0)", new Object[] {root != -1 ? root : id,
                        values.getAsString("message_id")});
            }
        }

        try {
            OutputStream out = new FileOutputStream(store.getMessageFile(id));
            try {
                message.writeTo(out);
            } finally {
                out.close();
            }
            for (Part part : attachments) {
                storeAttachment(db, id, part);
            }
        } catch (IOException e) {
            throw new LocalStoreException("Unable to store message " + message.getUid(), e);
        }
        if (message instanceof LocalMessage) {
            LocalMessage local = (LocalMessage) message;
            local.setFolder(this);
            local.setStored(id, threadRootOf(db, id));
        }
        return id;
    }

    private static long threadRootOf(SQLiteDatabase db, long id) {
        Cursor c = db.rawQuery("SELECT thread_root FROM messages WHERE id = ?", new String[] {Long.toString(id)});
        try {
            return c.moveToFirst() ? c.getLong(0) : id;
        } finally {
            c.close();
        }
    }

    /**
     * The message ids this one answers (In-Reply-To, References).
     */
    private static List<String> findReferences(MailMessage message) {
        List<String> ids = new ArrayList<String>();
        for (String header : new String[] {"In-Reply-To", "References"}) {
            String[] values = message.getHeader(header);
            if (values != null) {
                for (String value : values) {
                    Matcher m = MESSAGE_ID.matcher(value);
                    while (m.find()) {
                        ids.add(m.group());
                    }
                }
            }
        }
        return ids;
    }

    /**
     * The thread of the first stored message of those ids; -1 if none.
     */
    private static long findThreadRoot(SQLiteDatabase db, List<String> ids) {
        for (String messageId : ids) {
            Cursor c = db.rawQuery("SELECT thread_root FROM messages WHERE message_id = ? AND thread_root IS NOT NULL",
                    new String[] {messageId});
            try {
                if (c.moveToFirst()) {
                    return c.getLong(0);
                }
            } finally {
                c.close();
            }
        }
        return -1;
    }

    /**
     * Every leaf part that is not the message text: parts with a file name or marked as
     * attachment, and parts that are neither plain text nor HTML.
     */
    public static void collectAttachments(Part part, List<Part> attachments) {
        BodyPart body = part.getBody();
        if (body instanceof Multipart) {
            Multipart multipart = (Multipart) body;
            for (int i = 0; i < multipart.getCount(); i++) {
                collectAttachments(multipart.getBodyPart(i), attachments);
            }
            return;
        }
        String mimeType = part.getMimeType();
        if (!mimeType.equals("text/plain") && !mimeType.equals("text/html") || MessageConverter.isAttachment(part)) {
            attachments.add(part);
        }
    }

    /**
     * Records an attachment and keeps its decoded content when the part has it. The stored
     * disposition carries the name and the size.
     */
    private void storeAttachment(SQLiteDatabase db, long messageId, Part part) throws IOException, MessagingException {
        String contentType = MessageConverter.unfold(part.getContentType());
        String disposition = MessageConverter.unfold(part.getDisposition());
        String fileName = MessageConverter.getHeaderParameter(contentType, "name");
        if (fileName == null) {
            fileName = MessageConverter.getHeaderParameter(disposition, "filename");
        }
        String type = disposition != null ? MessageConverter.getHeaderParameter(disposition, null) : null;
        ContentValues values = new ContentValues();
        values.put("message_id", messageId);
        values.put("content_type", contentType);
        values.put("content_id", part.getContentId());
        values.put("name", fileName);
        values.put("mime_type", part.getMimeType());
        long attachmentId = db.insert("attachments", null, values);
        long size = -1;
        if (part.getBody() != null) {
            File file = store.getAttachmentFile(attachmentId);
            InputStream in = part.getBody().getInputStream();
            try {
                FileUtils.copyInputStreamToFile(in, file);
            } finally {
                IOUtils.closeQuietly(in);
            }
            size = file.length();
        } else if (disposition != null && MessageConverter.getHeaderParameter(disposition, "size") != null) {
            size = Long.parseLong(MessageConverter.getHeaderParameter(disposition, "size"));
        }
        values.clear();
        values.put("size", size);
        values.put("content_disposition", (type == null || type.length() == 0 ? "attachment" : type)
                + (fileName != null ? "; filename=\"" + fileName + "\"" : "") + (size >= 0 ? "; size=" + size : ""));
        db.update("attachments", values, "id = ?", new String[] {Long.toString(attachmentId)});
    }

    private void deleteAttachments(SQLiteDatabase db, long messageId) {
        Cursor c = db.rawQuery("SELECT id FROM attachments WHERE message_id = ?", new String[] {Long.toString(messageId)});
        try {
            while (c.moveToNext()) {
                store.getAttachmentFile(c.getLong(0)).delete();
            }
        } finally {
            c.close();
        }
        db.delete("attachments", "message_id = ?", new String[] {Long.toString(messageId)});
    }

    /**
     * Moves the messages to the destination folder. Each gets a new local uid there until the
     * server tells its own; the new uids are returned in order.
     */
    public String[] moveMessages(LocalMessage[] messages, LocalFolder destination) throws MessagingException {
        long destinationId = destination.getOrCreateId();
        String[] uids = new String[messages.length];
        for (int i = 0; i < messages.length; i++) {
            uids[i] = LocalStore.LOCAL_UID_PREFIX + UUID.randomUUID().toString();
            ContentValues values = new ContentValues();
            values.put("folder_id", destinationId);
            values.put("uid", uids[i]);
            db().update("messages", values, "id = ?", new String[] {Long.toString(messages[i].getId())});
            messages[i].setUid(uids[i]);
            messages[i].setFolder(destination);
        }
        store.notifyChange();
        return uids;
    }

    /**
     * Gives a stored message the uid the server knows it by.
     */
    public void changeUid(LocalMessage message, String uid) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        db().update("messages", values, "id = ?", new String[] {Long.toString(message.getId())});
        message.setUid(uid);
        store.notifyChange();
    }

    /**
     * Removes the messages and their files from the store. The file goes first: once the row is
     * gone, another thread's new message may get its id (and so its file name).
     */
    public void destroyMessages(LocalMessage[] messages) throws MessagingException {
        SQLiteDatabase db = db();
        for (LocalMessage message : messages) {
            deleteAttachments(db, message.getId());
            store.getMessageFile(message.getId()).delete();
            db.delete("messages", "id = ?", new String[] {Long.toString(message.getId())});
        }
        store.notifyChange();
    }

    void saveFlags(LocalMessage message) {
        db().update("messages", flagValues(message.getFlags()), "id = ?", new String[] {Long.toString(message.getId())});
        store.notifyChange();
    }

    /**
     * SEEN, FLAGGED, ANSWERED, FORWARDED and DELETED have their own columns; the other flags are
     * listed by name in "flags".
     */
    private static ContentValues flagValues(Flag[] flags) {
        ContentValues values = new ContentValues();
        values.put("read", 0);
        values.put("flagged", 0);
        values.put("answered", 0);
        values.put("forwarded", 0);
        values.put("deleted", 0);
        StringBuilder others = new StringBuilder();
        for (Flag flag : flags) {
            switch (flag) {
                case SEEN:
                    values.put("read", 1);
                    break;
                case FLAGGED:
                    values.put("flagged", 1);
                    break;
                case ANSWERED:
                    values.put("answered", 1);
                    break;
                case FORWARDED:
                    values.put("forwarded", 1);
                    break;
                case DELETED:
                    values.put("deleted", 1);
                    break;
                default:
                    others.append(others.length() > 0 ? "," : "").append(flag.name());
            }
        }
        values.put("flags", others.toString());
        return values;
    }

    private static String textToHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r\n", "\n")
                .replace("\n", "<br>");
    }

    private static String htmlToText(String html) {
        return html.replaceAll("(?is)<(style|script)[^>]*>.*?</\\1>", " ").replaceAll("(?i)<br[^>]*>", "\n")
                .replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&amp;", "&");
    }
}
