package net.renrira.secmail;

/**
 * 检查模式
 *
 */

public enum CheckedMode {
    /**
     * 勾选状态
     */
    WHEN_CHECKED,

    /**
     * 总是
     */
    ALWAYS,

    /**
     * 不选择
     */
    NEVER,
    
    /**
     * 同步时始终检查
     */
    WHEN_CHECKED_AUTO_SYNC
}
