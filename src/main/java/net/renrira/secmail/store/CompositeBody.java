package net.renrira.secmail.store;

/**
 * 复合的邮件体(multipart), 其 Content-Type 由自身给出.
 */
public interface CompositeBody extends BodyPart {
    String getContentType();
}
