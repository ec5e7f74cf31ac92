package com.velrolor;

/**
 * 摄像头设备信息：与 {@link P2PSDKBean} 相同的记录，SecurityEngineForNtls 以此名称使用。
 */
public class CameraSDKBean extends P2PSDKBean {
}
