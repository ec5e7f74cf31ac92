/*
 * Raw HashSet pre-filled with the lowercase HTML extensions, without dots.
 */
package net.renrira.secmail.activity;

import java.util.HashSet;

final class HtmlExtensionSet extends HashSet
{
    HtmlExtensionSet()
    {
        this.add("html");
        this.add("htm");
    }
}
