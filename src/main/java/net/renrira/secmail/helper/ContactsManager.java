package net.renrira.secmail.helper;

/**
 * Holds the contact entries of the contact lists.
 */
public final class ContactsManager {
    private ContactsManager() {
    }

    /**
     * A contact row with the index letter it is listed under.
     */
    public static class Contact {
        public final String name;
        public final String email;
        public final String uid;
        private String section;

        public Contact(String name, String email, String uid) {
            this.name = name;
            this.email = email;
            this.uid = uid;
        }

        public String getSection() {
            return section;
        }

        public void setSection(String section) {
            this.section = section;
        }
    }
}
