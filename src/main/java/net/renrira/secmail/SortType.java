package net.renrira.secmail;

/**
 * The orders a message list can be sorted in.
 */
public enum SortType {
    SORT_DATE, SORT_ARRIVAL, SORT_SUBJECT, SORT_SENDER, SORT_UNREAD, SORT_FLAGGED, SORT_ATTACHMENT
}
