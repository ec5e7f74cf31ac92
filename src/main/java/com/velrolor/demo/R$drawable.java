package com.velrolor.demo;

/**
 * Resource id constants; the values must match the packaged resources.
 */
public final class R$drawable {
    public static final int icon=0x7f0200b1;
}
