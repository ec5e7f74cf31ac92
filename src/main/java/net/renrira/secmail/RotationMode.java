package net.renrira.secmail;

/**
 * 旋转模式
 */
public enum RotationMode {
    /**
     * 重力传感器旋转
     */
    ALWAYS,
    /**
     * 不启用重力传感器旋转
     */
    NEVER,
    /**
     * 只有在横屏的时候才启用重力传感器旋转
     */
    WHEN_IN_LANDSCAPE;

}
