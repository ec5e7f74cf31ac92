package com.qihoo360.accounts.http;

/**
 * Provides the parsed result of an http call.
 */
public interface ResultProvider {
    Object get();
}
