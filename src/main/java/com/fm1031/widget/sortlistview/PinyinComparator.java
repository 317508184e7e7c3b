package com.fm1031.widget.sortlistview;

import java.util.Comparator;

/**
 * Orders brand rows by their section letter, A to Z, with the "#" section (names not starting with
 * a letter) last; rows of the same letter by the pinyin initials of the brand name.
 */
public class PinyinComparator implements Comparator<SortModel> {

	private final CharacterParser parser = CharacterParser.getInstance();

	private static String letter(SortModel m) {
		String s = m.getSortLetters();
		// Rows without a letter count as "#".
		return s == null || s.length() == 0 ? "#" : s;
	}

	public int compare(SortModel o1, SortModel o2) {
		String l1 = letter(o1);
		String l2 = letter(o2);
		boolean other1 = "#".equals(l1);
		boolean other2 = "#".equals(l2);
		// '#' has a lower code than 'A', so it is moved after every letter here.
		if (other1 != other2) {
			return other1 ? 1 : -1;
		}
		int c = l1.compareTo(l2);
		if (c != 0) {
			return c;
		}
		// Names are lower-cased so that Latin names and pinyin initials compare alike.
		String p1 = parser.getSelling(o1.getBrand()).toLowerCase();
		String p2 = parser.getSelling(o2.getBrand()).toLowerCase();
		return p1.compareTo(p2);
	}
}
