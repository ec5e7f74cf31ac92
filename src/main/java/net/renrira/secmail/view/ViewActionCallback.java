/*
 * Callback for a list of items plus start, cancel and finish steps.
 */
package net.renrira.secmail.view;

import java.util.List;

public interface ViewActionCallback {
	public void setItems(List items);

	public void cancel();

	public void start();

	public void finish();
}
