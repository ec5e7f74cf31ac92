package net.renrira.secmail;

/**
 * 回调
 */
public interface Callback {
    /**
     * 回调方法
     */
    void perform();
}
