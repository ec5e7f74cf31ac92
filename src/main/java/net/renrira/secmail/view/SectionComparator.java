package net.renrira.secmail.view;

import java.util.Comparator;

public final class SectionComparator implements Comparator {
	final ContactListView contactListView;

	public SectionComparator(ContactListView listView) {
		super();
		contactListView = listView;
	}

	@Override
	public final int compare(Object obj, Object obj1) {
		return compareSections((String) obj, (String) obj1);
	}

	private static int compareSections(String a, String b) {
		// "@" sorts before all others and "#" after all others; other sections use plain string
		// order. If both sides are "@", or both are "#", the result is 0.
		if (a.equals(b)) {
			return 0;
		}
		return !a.equals("@") && !b.equals("#") ? !a.equals("#")
				&& !b.equals("@") ? a.compareTo(b) : 1 : -1;
	}
}
