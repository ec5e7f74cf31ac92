/*
 * Raw HashSet pre-filled with lowercase Word document and template extensions, without dots, for
 * membership checks.
 */
package net.renrira.secmail.activity;

import java.util.HashSet;

final class WordExtensionSet extends HashSet
{
    WordExtensionSet()
    {
        this.add("doc");
        this.add("docx");
        this.add("docm");
        this.add("dotm");
        this.add("dotx");
    }
}
