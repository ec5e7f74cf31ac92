package net.renrira.secmail.store;

/**
 * 邮件模型、存储与传输的受检异常基类.
 */
public class MessagingException extends Exception {

    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
