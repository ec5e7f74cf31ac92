package net.renrira.secmail.helper;

import java.util.Locale;

import net.renrira.secmail.store.Address;

/**
 * The letter drawn on a contact's avatar.
 */
public final class ContactInitials {
    private ContactInitials() {
    }

    /**
     * The first character of the name, else of the address, in upper case; null when there is none.
     */
    public static String getInitial(Address contact) {
        if (contact == null) {
            return null;
        }
        String text = contact.getPersonal();
        if (StringUtils.isEmpty(text) || text.trim().length() == 0) {
            text = contact.getAddress();
        }
        if (StringUtils.isEmpty(text) || text.trim().length() == 0) {
            return null;
        }
        return text.trim().substring(0, 1).toUpperCase(Locale.US);
    }

    /**
     * Latin letters and digits are centred by their bounds; other scripts sit a little higher.
     */
    public static boolean isCenteredInitial(String initial) {
        return initial.matches("[A-Z0-9]");
    }
}
