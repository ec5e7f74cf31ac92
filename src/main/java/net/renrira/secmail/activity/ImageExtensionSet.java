/*
 * Raw HashSet pre-filled with lowercase image extensions, without dots, for membership checks; it
 * also lists the mp4, m4v and flv extensions.
 */
package net.renrira.secmail.activity;

import java.util.HashSet;

final class ImageExtensionSet extends HashSet
{
    ImageExtensionSet()
    {
        // HashSet lookups are case-sensitive, so an extension such as JPG matches only after it is
        // lowercased.
        this.add("bmp");
        this.add("tif");
        this.add("tiff");
        this.add("cpx");
        this.add("dwg");
        this.add("eps");
        this.add("gif");
        this.add("ico");
        this.add("jiff");
        this.add("jpeg");
        this.add("jpg");
        this.add("png");
        this.add("wmf");
        this.add("mac");
        this.add("mpt");
        this.add("raw");
        this.add("mp4");
        this.add("m4v");
        this.add("flv");
    }
}
