package net.renrira.secmail.store;

/**
 * 服务器拒绝了用户名或密码.
 */
public class AuthenticationException extends MessagingException {

    public AuthenticationException(String message) {
        super(message);
    }

    public AuthenticationException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
