/*
 * An empty final class with no members, state or behavior.
 */
package net.renrira.secmail;

public final class Marker {}
