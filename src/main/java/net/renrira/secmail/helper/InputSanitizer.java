package net.renrira.secmail.helper;

import android.icu.text.Transliterator;

/**
 * Cleans user text for the contacts queries and spells names in pinyin for the index bar.
 */
public final class InputSanitizer {
    private static InputSanitizer instance;

    private Transliterator pinyin;

    private InputSanitizer() {
    }

    public static synchronized InputSanitizer getInstance() {
        if (instance == null) {
            instance = new InputSanitizer();
        }
        return instance;
    }

    /**
     * Keeps letters, digits, spaces and the characters of addresses (@ . _ + -), so the value can stand in
     * an SQL literal; null stays null.
     */
    public String sanitize(String value) {
        return value == null ? null : value.replaceAll("[^\\p{L}\\p{N}@._+\\- ]", "");
    }

    /**
     * The name in Latin letters without tone marks, e.g. "张三" gives "zhang san"; Latin text is kept.
     */
    public synchronized String toPinyin(String name) {
        if (pinyin == null) {
            pinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return pinyin.transliterate(name);
    }
}
