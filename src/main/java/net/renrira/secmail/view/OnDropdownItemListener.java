/*
 * Told, without arguments, that an account suggestion row was chosen.
 */
package net.renrira.secmail.view;

public interface OnDropdownItemListener {

	public void onItemSelected();
}
