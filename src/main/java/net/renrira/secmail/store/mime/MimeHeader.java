package net.renrira.secmail.store.mime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import jakarta.mail.Header;
import jakarta.mail.internet.InternetHeaders;

import net.renrira.secmail.store.BodyPart;
import net.renrira.secmail.store.MessagingException;
import net.renrira.secmail.store.Multipart;
import net.renrira.secmail.store.Part;

/**
 * MimeMessage 与 MimeBodyPart 共用的邮件头列表. 解析得到的行保留原始字节, 以便原样写出
 * (S/MIME 签名校验依赖这一点); 值中的 8 位 UTF-8 字节被解码, 折行保留.
 */
final class MimeHeader {
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final Charset UTF8 = Charset.forName("UTF-8");

    static final class Field extends Header {
        final byte[] raw;

        Field(String name, String value, byte[] raw) {
            super(name, value);
            this.raw = raw;
        }
    }

    private final List<Field> fields = new ArrayList<Field>();

    /**
     * 读到空行为止.
     */
    void load(InputStream in) throws MessagingException {
        try {
            load(new InternetHeaders(in).getAllHeaderLines());
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException("Unable to read the header", e);
        }
    }

    void load(Enumeration<String> lines) {
        fields.clear();
        while (lines.hasMoreElements()) {
            String line = lines.nextElement();
            int colon = line.indexOf(':');
            String name = (colon < 0 ? line : line.substring(0, colon)).trim();
            String value = colon < 0 ? "" : line.substring(colon + 1).replaceFirst("^[ \t]+", "");
            fields.add(new Field(name, decodeRaw(value), line.getBytes(LATIN1)));
        }
    }

    /**
     * 邮件头按 ISO-8859-1 读入; 其中若是合法的 UTF-8 字节序列则按 UTF-8 解出.
     */
    private static String decodeRaw(String value) {
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) > 0x7f) {
                try {
                    return UTF8.newDecoder().decode(ByteBuffer.wrap(value.getBytes(LATIN1))).toString();
                } catch (CharacterCodingException e) {
                    return value;
                }
            }
        }
        return value;
    }

    String[] get(String name) {
        List<String> values = new ArrayList<String>();
        for (Field field : fields) {
            if (field.getName().equalsIgnoreCase(name)) {
                values.add(field.getValue());
            }
        }
        return values.isEmpty() ? null : values.toArray(new String[values.size()]);
    }

    String first(String name) {
        String[] values = get(name);
        return values == null ? null : values[0];
    }

    /**
     * 替换第一个同名头并删去其余的; 没有时加在末尾. value 为 null 时删除.
     */
    void set(String name, String value) {
        if (value == null) {
            remove(name);
            return;
        }
        boolean replaced = false;
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).getName().equalsIgnoreCase(name)) {
                if (replaced) {
                    fields.remove(i--);
                } else {
                    fields.set(i, new Field(name, value, null));
                    replaced = true;
                }
            }
        }
        if (!replaced) {
            add(name, value);
        }
    }

    void add(String name, String value) {
        fields.add(new Field(name, value, null));
    }

    void remove(String name) {
        for (Iterator<Field> it = fields.iterator(); it.hasNext(); ) {
            if (it.next().getName().equalsIgnoreCase(name)) {
                it.remove();
            }
        }
    }

    List<Field> fields() {
        return Collections.unmodifiableList(fields);
    }

    Set<String> names() {
        Set<String> names = new LinkedHashSet<String>();
        Set<String> seen = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        for (Field field : fields) {
            if (seen.add(field.getName())) {
                names.add(field.getName());
            }
        }
        return names;
    }

    List<byte[]> lines() {
        List<byte[]> lines = new ArrayList<byte[]>();
        for (Field field : fields) {
            lines.add(field.raw != null ? field.raw : (field.getName() + ": " + field.getValue()).getBytes(UTF8));
        }
        return lines;
    }

    /**
     * 写出整个部件: 各邮件头行、空行、邮件体(可为 null).
     */
    void writePart(OutputStream out, BodyPart body) throws IOException, MessagingException {
        for (byte[] line : lines()) {
            out.write(line);
            out.write('\r');
            out.write('\n');
        }
        out.write('\r');
        out.write('\n');
        if (body != null) {
            body.writeTo(out);
        }
    }

    /**
     * Content-Type, 缺省为 text/plain.
     */
    String contentType() {
        String contentType = first("Content-Type");
        return contentType == null ? "text/plain" : contentType;
    }

    String transferEncoding() {
        String encoding = first("Content-Transfer-Encoding");
        return encoding == null ? null : MessageConverter.unfold(encoding).trim();
    }

    /**
     * 按设置的邮件体更新 Content-Type 和 Content-Transfer-Encoding: multipart 取其自身的类型和
     * 边界; 文本以 UTF-8 的 quoted-printable 写出, 保留原有的 text 子类型.
     */
    void applyBody(Part owner, BodyPart body) throws MessagingException {
        if (body instanceof Multipart) {
            ((Multipart) body).setParent(owner);
        }
        if (body instanceof MimeMultipart) {
            set("Content-Type", ((MimeMultipart) body).getContentType());
            set("Content-Transfer-Encoding", ((MimeMultipart) body).transferEncoding);
        } else if (body instanceof TextBody) {
            String mimeType = owner.getMimeType();
            set("Content-Type", (mimeType.startsWith("text/") ? mimeType : "text/plain") + "; charset=utf-8");
            body.setEncoding("quoted-printable");
            set("Content-Transfer-Encoding", "quoted-printable");
        }
    }

    /**
     * 各部件共用的 Content-Type 主类型(小写), 缺省为 text/plain.
     */
    static String mimeType(String contentType) {
        String mimeType = MessageConverter.getHeaderParameter(MessageConverter.unfold(contentType), null);
        return mimeType == null || mimeType.length() == 0 ? "text/plain" : mimeType.toLowerCase(Locale.US);
    }

    static String contentId(String value) {
        return value == null ? null : MessageConverter.unfold(value).trim().replaceAll("^<|>$", "");
    }
}
