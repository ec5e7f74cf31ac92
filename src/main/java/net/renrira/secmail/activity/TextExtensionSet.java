/*
 * Raw HashSet pre-filled with the single lowercase text extension, without a dot.
 */
package net.renrira.secmail.activity;

import java.util.HashSet;

final class TextExtensionSet extends HashSet
{
    TextExtensionSet()
    {
        this.add("txt");
    }
}
