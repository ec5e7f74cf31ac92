package net.renrira.secmail;

/**
 * Something a message search can be made for: an account or a saved search.
 */
public interface SearchableSource {
    String getUuid();

    String getDescription();
}
