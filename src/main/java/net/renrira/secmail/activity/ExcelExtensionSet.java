/*
 * Raw HashSet pre-filled with lowercase Excel workbook extensions, without dots, for membership
 * checks.
 */
package net.renrira.secmail.activity;

import java.util.HashSet;

final class ExcelExtensionSet extends HashSet
{
    ExcelExtensionSet()
    {
        this.add("xls");
        this.add("xlsm");
        this.add("xlsx");
        this.add("xlsb");
    }
}
