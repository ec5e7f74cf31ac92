/*
 * Holds the radio button of one list row, stored as the row view's tag.
 */
package net.renrira.secmail.fragment;

import android.widget.RadioButton;

final class RadioItemHolder {

  RadioButton radioButton;
}
