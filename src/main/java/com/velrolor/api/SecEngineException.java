/*
 * SecurityEngineException subclass built either from an error code, passed to the parent, or from
 * a ready message stored in the inherited m_message.
 */
package com.velrolor.api;

/**
 * 重构用户异常类
 *
 */
public class SecEngineException extends com.velrolor.SecurityEngineException {

    private static final long serialVersionUID = 1L;

    public SecEngineException(int errCode) {
        super(errCode);
    }

    @Override
    protected String errnum2str(int errno) {
        return super.errnum2str(errno);
    }

    public SecEngineException(String m) {
        m_message = m;
    }
}
