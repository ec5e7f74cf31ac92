package net.renrira.secmail.store.mime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.regex.Pattern;

import android.webkit.MimeTypeMap;

import jakarta.mail.internet.MimeUtility;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CloseShieldOutputStream;

import net.renrira.secmail.settings.check.LocalBodyPart;
import net.renrira.secmail.settings.check.LocalMessage;
import net.renrira.secmail.store.BodyPart;
import net.renrira.secmail.store.MultipartBodyPart;
import net.renrira.secmail.store.MessagingException;
import net.renrira.secmail.store.Multipart;
import net.renrira.secmail.store.Part;

/**
 * MIME 邮件头、参数、类型与传输编码的工具方法.
 */
public final class MessageConverter {

    private MessageConverter() {
    }

    /**
     * 把部件的 Content-Type 换成同一主类型下的 subType, 参数保留.
     */
    public static void applySubType(String subType, MultipartBodyPart part) {
        String contentType = unfold(part.getContentType());
        String mimeType = getHeaderParameter(contentType, null);
        int semicolon = contentType.indexOf(';');
        part.setHeader("Content-Type", mimeType.substring(0, mimeType.indexOf('/') + 1) + subType
                + (semicolon < 0 ? "" : contentType.substring(semicolon)));
    }

    /**
     * 去掉折行(CRLF 后接空白)中的换行.
     */
    public static String unfold(String value) {
        return value == null ? null : value.replaceAll("\r|\n", "");
    }

    /**
     * 取邮件头(如 Content-Type、Content-Disposition)的参数值; name 为 null 时取第一项(类型本身).
     * 支持带引号的值、RFC 2231 编码与续行(name*0*=...)以及 RFC 2047 编码字.
     */
    public static String getHeaderParameter(String header, String name) {
        if (header == null) {
            return null;
        }
        List<String> parts = splitParameters(header);
        if (name == null) {
            return parts.get(0).trim();
        }
        TreeMap<Integer, String> sections = new TreeMap<Integer, String>();
        boolean extended = false;
        for (int i = 1; i < parts.size(); i++) {
            String part = parts.get(i);
            int equals = part.indexOf('=');
            if (equals < 0) {
                continue;
            }
            String key = part.substring(0, equals).trim().toLowerCase(Locale.US);
            String value = unquote(part.substring(equals + 1).trim());
            String wanted = name.toLowerCase(Locale.US);
            if (key.equals(wanted)) {
                return decodeWords(value);
            } else if (key.equals(wanted + "*")) {
                return decodeExtended(value);
            } else if (key.matches(Pattern.quote(wanted) + "\\*\\d+\\*?")) {
                int star = wanted.length() + 1;
                boolean encoded = key.endsWith("*");
                int index = Integer.parseInt(key.substring(star, encoded ? key.length() - 1 : key.length()));
                if (index == 0) {
                    extended = encoded;
                }
                sections.put(index, value);
            }
        }
        if (sections.isEmpty()) {
            return null;
        }
        StringBuilder joined = new StringBuilder();
        for (String section : sections.values()) {
            joined.append(section);
        }
        return extended ? decodeExtended(joined.toString()) : decodeWords(joined.toString());
    }

    private static List<String> splitParameters(String header) {
        List<String> parts = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < header.length(); i++) {
            char c = header.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == '\\' && quoted && i + 1 < header.length()) {
                current.append(c);
                c = header.charAt(++i);
            } else if (c == ';' && !quoted) {
                parts.add(current.toString());
                current.setLength(0);
                continue;
            }
            current.append(c);
        }
        parts.add(current.toString());
        return parts;
    }

    private static String unquote(String value) {
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1).replaceAll("\\\\(.)", "$1");
        }
        return value;
    }

    private static String decodeWords(String value) {
        try {
            return value.contains("=?") ? MimeUtility.decodeText(value) : value;
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * RFC 2231: charset'language'%XX 编码的值.
     */
    private static String decodeExtended(String value) {
        String[] pieces = value.split("'", 3);
        if (pieces.length < 3) {
            return value;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String encoded = pieces[2];
        for (int i = 0; i < encoded.length(); i++) {
            char c = encoded.charAt(i);
            if (c == '%' && isHex(encoded, i + 1)) {
                bytes.write(Integer.parseInt(encoded.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                bytes.write(c);
            }
        }
        try {
            return new String(bytes.toByteArray(), MimeUtility.javaCharset(pieces[0].length() == 0 ? "us-ascii" : pieces[0]));
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static boolean isHex(String s, int start) {
        return s.length() >= start + 2 && s.substring(start, start + 2).matches("[0-9A-Fa-f]{2}");
    }

    public static String getMimeTypeByExtension(String fileName) {
        String mimeType = null;
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot >= 0) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase(Locale.US));
        }
        if (mimeType == null && fileName != null) {
            mimeType = URLConnection.guessContentTypeFromName(fileName);
        }
        return mimeType == null ? "application/octet-stream" : mimeType;
    }

    public static String getExtensionByMimeType(String mimeType) {
        return mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType.toLowerCase(Locale.US));
    }

    /**
     * pattern 中的 * 匹配任意字符, 不分大小写.
     */
    public static boolean mimeTypeMatches(String mimeType, String pattern) {
        if (mimeType == null || pattern == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        for (String piece : pattern.split("\\*", -1)) {
            regex.append(regex.length() > 0 ? ".*" : "").append(Pattern.quote(piece));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE).matcher(mimeType.trim()).matches();
    }

    public static boolean mimeTypeMatchesAny(String mimeType, String[] patterns) {
        for (String pattern : patterns) {
            if (mimeTypeMatches(mimeType, pattern)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 有文件名, 或 Content-Disposition 为 attachment 的部件.
     */
    public static boolean isAttachment(Part part) {
        String disposition = unfold(part.getDisposition());
        return (disposition != null && "attachment".equalsIgnoreCase(getHeaderParameter(disposition, null)))
                || getHeaderParameter(disposition, "filename") != null
                || getHeaderParameter(unfold(part.getContentType()), "name") != null;
    }

    /**
     * 部件树中第一个类型匹配 mimeType 且不是附件的叶子部件的文本, 按其 charset(缺省 UTF-8)
     * 解码; 没有时为 null.
     */
    public static String getText(Part part, String mimeType) throws MessagingException {
        BodyPart body = part.getBody();
        if (body instanceof Multipart) {
            Multipart multipart = (Multipart) body;
            for (int i = 0; i < multipart.getCount(); i++) {
                String text = getText(multipart.getBodyPart(i), mimeType);
                if (text != null) {
                    return text;
                }
            }
            return null;
        }
        if (body == null || !mimeTypeMatches(part.getMimeType(), mimeType) || isAttachment(part)) {
            return null;
        }
        if (body instanceof TextBody) {
            return ((TextBody) body).getText();
        }
        String charset = getHeaderParameter(unfold(part.getContentType()), "charset");
        try {
            byte[] bytes = IOUtils.toByteArray(body.getInputStream());
            try {
                return new String(bytes, MimeUtility.javaCharset(charset == null ? "UTF-8" : charset));
            } catch (UnsupportedEncodingException e) {
                return new String(bytes, Charset.forName("UTF-8"));
            }
        } catch (IOException e) {
            throw new MessagingException("Unable to read the text", e);
        }
    }

    /**
     * 7bit、8bit、binary 或未设置: 内容不经变换.
     */
    static boolean isIdentity(String encoding) {
        return encoding == null || encoding.equalsIgnoreCase("7bit") || encoding.equalsIgnoreCase("8bit")
                || encoding.equalsIgnoreCase("binary");
    }

    /**
     * 按传输编码解码; 不认识的编码原样返回.
     */
    public static InputStream decode(InputStream in, String encoding) {
        if (isIdentity(encoding)) {
            return in;
        }
        try {
            return MimeUtility.decode(in, encoding.trim());
        } catch (jakarta.mail.MessagingException e) {
            return in;
        }
    }

    /**
     * 把 in 的内容按传输编码写入 out(不关闭 out); 不认识的编码原样写出.
     */
    public static void writeEncoded(InputStream in, OutputStream out, String encoding) throws IOException {
        if (isIdentity(encoding)) {
            IOUtils.copy(in, out);
            return;
        }
        OutputStream encoded;
        try {
            encoded = MimeUtility.encode(CloseShieldOutputStream.wrap(out), encoding.trim());
        } catch (jakarta.mail.MessagingException e) {
            encoded = CloseShieldOutputStream.wrap(out);
        }
        IOUtils.copy(in, encoded);
        encoded.close();
    }

    /**
     * The size of an attachment of the given decoded size as it comes from the server: base64
     * takes 4 bytes for 3, in lines of 76 characters plus CRLF.
     */
    public static long computeFullSize(LocalBodyPart part, long size) {
        String encoding = part.getContentTransferEncoding();
        if (encoding == null || !encoding.equalsIgnoreCase("base64")) {
            return size;
        }
        long encoded = (size + 2) / 3 * 4;
        return encoded + (encoded + 75) / 76 * 2;
    }

    /**
     * The size of the whole message: what is stored plus the attachments still to download.
     */
    public static long getMessageSize(LocalMessage message) {
        long size = message.getSize();
        List<LocalBodyPart> parts = new ArrayList<LocalBodyPart>();
        collectLocalParts(message.getBody(), parts);
        for (LocalBodyPart part : parts) {
            if (part.getStoredContent() == null) {
                String sizeText = getHeaderParameter(unfold(part.getDisposition()), "size");
                if (sizeText != null) {
                    size += computeFullSize(part, Long.parseLong(sizeText));
                }
            }
        }
        return size;
    }

    public static void collectLocalParts(BodyPart body, List<LocalBodyPart> parts) {
        if (body instanceof Multipart) {
            Multipart multipart = (Multipart) body;
            for (int i = 0; i < multipart.getCount(); i++) {
                MultipartBodyPart part = multipart.getBodyPart(i);
                if (part instanceof LocalBodyPart) {
                    parts.add((LocalBodyPart) part);
                } else {
                    collectLocalParts(part.getBody(), parts);
                }
            }
        }
    }
}
