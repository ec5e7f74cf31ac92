package net.renrira.secmail.activity;

import java.util.Comparator;

import net.renrira.secmail.helper.ContactsManager;

/**
 * compare Utility class used to sort {@link net.renrira.secmail.helper.ContactsManager.Contact}
 * <p/>
 * In java, compare method returns a negative integer, zero, or a positive integer as this object is
 * less than, equal to, or greater than the specified object.
 */

public final class ContactComparator implements Comparator{
    final ContactListActivity activity;

    public ContactComparator(ContactListActivity activity) {
        this.activity = activity;
    }

    /**
     * compares contacts which be recognized as the same alphabetically should be equal to each other;
     * contacts which catalog is '#' should be greater than all alphabet characters;
     * contacts which catalog is '@' should be less than all alphabet characters;
     *
     * @param lhs The first object to be compared.
     * @param rhs The second object to be compared.
     * @return a negative integer, zero, or a positive integer
     */
    @Override
    public int compare(Object lhs, Object rhs) {
        ContactsManager.Contact first = (ContactsManager.Contact) lhs;
        ContactsManager.Contact second = (ContactsManager.Contact) rhs;
        // '@' sorts first and '#' sorts last; equal sections are equal, so the order stays
        // symmetric for two '@' or two '#' entries.
        if (first.getSection().equals(second.getSection())) {
            return 0;
        }
        if (first.getSection().equals("@") || second.getSection().equals("#")) {
            return -1;
        }
        if (first.getSection().equals("#") || second.getSection().equals("@")) {
            return 1;
        }
        // Other catalogs use case-sensitive String ordering, for example "A" before "B" before
        // "a".
        return first.getSection().compareTo(second.getSection());
    }
}
