/*
 * Raw HashSet pre-filled with lowercase PowerPoint extensions, without dots, for membership
 * checks.
 */
package net.renrira.secmail.activity;

import java.util.HashSet;

final class PowerPointExtensionSet extends HashSet
{
    PowerPointExtensionSet()
    {
        this.add("ppt");
        this.add("pptx");
        this.add("pptm");
    }
}
