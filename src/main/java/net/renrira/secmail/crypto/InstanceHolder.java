package net.renrira.secmail.crypto;

final class InstanceHolder {
    static final CryptoManager INSTANCE = new CryptoManager((byte) 0);

    private InstanceHolder() {
    }
}
