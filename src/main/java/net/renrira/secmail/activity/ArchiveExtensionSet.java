/*
 * Raw HashSet pre-filled with lowercase archive file extensions, without dots, for membership
 * checks.
 */
package net.renrira.secmail.activity;

import java.util.HashSet;

final class ArchiveExtensionSet extends HashSet
{
    ArchiveExtensionSet()
    {
        this.add("zip");
        this.add("rar");
        this.add("7z");
        this.add("gz");
        this.add("tar");
    }
}
