package net.renrira.secmail.jni;

public class NativeHash {
    static {
        System.loadLibrary("native_hash");
    }

    public static String hash(String code) {
        return getHashString(code);
    }

    private native static String getHashString(String code);
}
