package com.velrolor.demo;

/**
 * Layout ids for setContentView.
 */
public final class R$layout {
    public static final int layout_login=0x7f030032;
    public static final int layout_main=0x7f030033;
}
