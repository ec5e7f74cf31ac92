/*
 * Three visibility states for a panel: none, shown or hidden.
 */
package net.renrira.secmail.activity;

enum PanelVisibility {
    NONE,
    SHOW,
    HIDE;
}
