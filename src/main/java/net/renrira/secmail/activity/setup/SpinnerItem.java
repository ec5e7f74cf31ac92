/*
 * Pairs a value with the label a spinner shows, because toString returns the label.
 */
package net.renrira.secmail.activity.setup;

import android.widget.Spinner;

public final class SpinnerItem {
    public String label;
    public Object value;

    public SpinnerItem(Object value, String label) {
        this.value = value;
        this.label = label;
    }

    /**
     * Selects the first item whose value equals the given one, and leaves the selection unchanged
     * if none does. Each item must be a SpinnerItem with a non-null value.
     */
    static void selectItem(Spinner spinner, Object value) {
        int count = spinner.getCount();
        for (int i = 0; i < count; i++) {
            if (((SpinnerItem) spinner.getItemAtPosition(i)).value.equals(value)) {
                spinner.setSelection(i, true);
                return;
            }
        }
    }

    @Override
    public final String toString() {
        return this.label;
    }
}
