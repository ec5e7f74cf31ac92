package net.renrira.secmail.store.mime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.renrira.secmail.store.BodyPart;

/**
 * 解析得到的叶子部件内容, 保存传输编码后的原始字节. 编码不变时原样写出.
 */
public class BinaryBody implements BodyPart {
    private final byte[] raw;
    private final String rawEncoding;
    private String encoding;

    public BinaryBody(byte[] raw, String encoding) {
        this.raw = raw;
        this.rawEncoding = encoding;
        this.encoding = encoding;
    }

    /**
     * 解码后的内容.
     */
    @Override
    public InputStream getInputStream() {
        return MessageConverter.decode(new ByteArrayInputStream(raw), rawEncoding);
    }

    @Override
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        if (MessageConverter.isIdentity(encoding) ? MessageConverter.isIdentity(rawEncoding)
                : encoding.equalsIgnoreCase(rawEncoding)) {
            out.write(raw);
        } else {
            MessageConverter.writeEncoded(getInputStream(), out, encoding);
        }
    }
}
