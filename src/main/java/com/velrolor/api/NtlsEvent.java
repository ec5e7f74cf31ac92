package com.velrolor.api;

/**
 * NisSC事件处理类
 *
 */
public class NtlsEvent {
    /**
     * 处理ntls的回调
     *
     * @param hNTLSConnect 连接的ntls句柄
     * @param info         连接的ntls状态
     */
    public static void ntlsBroken(int hNTLSConnect, int info) {
        // Until some NISCActivity has resumed there is nowhere to show the dialog, so the event is
        // only printed.
        if (NISCActivity.g_Activity != null)
            NISCActivity.g_Activity.doShowMessage(hNTLSConnect, info);
        // Prints only the status; the handle is not included.
        System.out.println("hNTLSConnect:" + info);
    }
}
