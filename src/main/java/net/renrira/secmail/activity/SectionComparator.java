/*
 * Orders contact section letters, compared as Strings.
 */
package net.renrira.secmail.activity;

import java.util.Comparator;

/**
 * 联系人分组首字母的排序："@"排在最前，"#"排在最后，其余按字符串顺序
 * 
 */
public final class SectionComparator implements Comparator {
    
    final ContactListActivity activity;
    
    public SectionComparator(ContactListActivity contactlistactivity) {
        activity = contactlistactivity;
    }
    
    private static int compareSections(String s, String s1) {
        // These tests run before the ones below, so "@" against "#" gives -1 and "#" against "@"
        // gives 1.
        if (s.equals("@") || s1.equals("#")) {
            return -1;
        }
        if (s.equals("#") || s1.equals("@")) {
            return 1;
        }
        // Other strings use String.compareTo, e.g. "A" before "B".
        return s.compareTo(s1);
    }
    
    @Override
    public final int compare(Object obj, Object obj1) {
        return compareSections((String) obj, (String) obj1);
    }
}
