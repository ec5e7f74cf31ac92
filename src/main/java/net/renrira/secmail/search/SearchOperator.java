package net.renrira.secmail.search;

/**
 * How a search condition compares its field with its value.
 */
public enum SearchOperator {
    EQUALS, NOT_EQUALS, CONTAINS
}
