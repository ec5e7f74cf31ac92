package net.renrira.secmail.store;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 一个部件的内容(邮件体). getInputStream 给出解码后的内容, writeTo 按 setEncoding 设定的
 * Content-Transfer-Encoding 写出编码后的内容.
 */
public interface BodyPart {
    InputStream getInputStream() throws MessagingException;

    void setEncoding(String encoding) throws MessagingException;

    void writeTo(OutputStream out) throws IOException, MessagingException;
}
