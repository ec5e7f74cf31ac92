package net.renrira.secmail.settings.check;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.renrira.secmail.store.BodyPart;
import net.renrira.secmail.store.MessagingException;
import net.renrira.secmail.store.mime.MessageConverter;

/**
 * A body read from a file that holds the decoded content; written out in the transfer encoding
 * set with setEncoding.
 */
public class FileBody implements BodyPart {
    private final String filePath;
    private String encoding;

    public FileBody(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        try {
            return new FileInputStream(filePath);
        } catch (IOException e) {
            throw new MessagingException("Unable to open " + filePath, e);
        }
    }

    @Override
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        InputStream in = getInputStream();
        try {
            MessageConverter.writeEncoded(in, out, encoding);
        } finally {
            in.close();
        }
    }
}
