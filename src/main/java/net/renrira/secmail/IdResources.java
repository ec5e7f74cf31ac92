/*
 * Declares nothing: the class body has no fields or methods.
 */
package net.renrira.secmail;

public final class IdResources {
}
