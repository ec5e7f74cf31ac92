/*
 * How tapping a token behaves; TokenSpan.updateSelection switches on it.
 */
package net.renrira.secmail.view;

public enum TokenSelectionMode {

    None,  Delete,  Select;
}
