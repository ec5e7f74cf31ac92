package com.velrolor.demo;

public final class R {
}
