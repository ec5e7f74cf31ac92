package net.renrira.secmail.helper;

import android.text.Html;

/**
 * Turns the HTML of a text resource into styled text for a TextView.
 */
public final class TextFormatter {
    private TextFormatter() {
    }

    public static CharSequence toDisplayText(String html) {
        return Html.fromHtml(html);
    }
}
