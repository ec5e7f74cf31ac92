/*
 * A package-private final class that declares no fields or methods.
 */
package com.qihoo360.accounts.http;

final class EmptyHolder {
}
