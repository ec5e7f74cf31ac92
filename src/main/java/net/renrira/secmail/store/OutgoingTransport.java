package net.renrira.secmail.store;

import net.renrira.secmail.Account;
import net.renrira.secmail.settings.check.EasStore;

/**
 * 发信通道. getInstance 按帐号的 transport URI 选择实现 (smtp://, smtp+ssl+://, smtp+tls+://);
 * Exchange 帐号经它的 EasStore 发信.
 */
public abstract class OutgoingTransport {

    public static OutgoingTransport getInstance(Account account) throws MessagingException {
        String uri = account.getTransportUri();
        if (account.getStoreUri() != null && account.getStoreUri().startsWith("eas")) {
            // Exchange 帐号不论 transport URI 如何, 都经它的 store 发信 (SendMail)
            final EasStore store = (EasStore) account.getAccountInfoLoader();
            return new OutgoingTransport() {
                @Override
                public void open() {
                }

                @Override
                public void close() {
                }

                @Override
                public void sendMessage(MailMessage message) throws MessagingException {
                    store.sendMessage(message);
                }
            };
        }
        if (uri != null && uri.startsWith("smtp")) {
            return new SmtpTransport(uri);
        }
        throw new MessagingException("Unable to locate an applicable Transport for "
                + (uri == null ? null : uri.substring(0, Math.max(uri.indexOf(':'), 0))));
    }

    /**
     * 连接并登录服务器(设置检查即调用它); 失败时抛出 AuthenticationException、CertVerifyException
     * 或 NetworkException.
     */
    public abstract void open() throws MessagingException;

    public abstract void close();

    /**
     * 发给邮件的 To、Cc、Bcc 收件人; 发出的邮件不带 Bcc 头. 未连接时先 open.
     */
    public abstract void sendMessage(MailMessage message) throws MessagingException;
}
