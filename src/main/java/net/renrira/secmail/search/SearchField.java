package net.renrira.secmail.search;

/**
 * What a search condition looks at. INTEGRATE with "1" means the account's inbox (the unified
 * inbox); FOLDER is a folder name.
 */
public enum SearchField {
    READ, FLAGGED, THREAD_ID, UID, INTEGRATE, FOLDER, SENDER, SUBJECT, MESSAGE_CONTENTS
}
