package net.renrira.secmail.store.mime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import net.renrira.secmail.store.BodyPart;

/**
 * 文本内容, 以 UTF-8 按所设传输编码(缺省 quoted-printable)写出.
 */
public class TextBody implements BodyPart {
    private final String text;
    private String encoding = "quoted-printable";

    public TextBody(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(text == null ? new byte[0] : text.getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        MessageConverter.writeEncoded(getInputStream(), out, encoding);
    }

    /**
     * 子类型记在所属部件的 Content-Type 中(MessageConverter.applySubType), 内容不受影响.
     */
    public void setSubType(String subType) {
    }

    /** 撰写的新内容在全文中的长度: 无人读取, 不记. */
    public void setComposedMessageLength(Integer composedMessageLength) {
    }

    /** 撰写的新内容在全文中的起点: 无人读取, 不记. */
    public void setComposedMessageOffset(Integer composedMessageOffset) {
    }
}
