package com.fm1031.widget.sortlistview;

import java.nio.charset.Charset;

/**
 * Turns Chinese text into pinyin initials for sorting and indexing: each GB2312 first-level
 * character (the 3755 common ones, ordered by pinyin in the code table) becomes the lower-case
 * initial of its reading, found from its area/position code by the standard boundary table. ASCII
 * and any other character pass through unchanged. "宝马" gives "bm", "Jeep" stays "Jeep".
 */
public class CharacterParser {

	/** Area/position codes where each initial's run of first-level characters starts. */
	private static final int[] SEC_POS_VALUE = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
			3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final char[] FIRST_LETTER = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l',
			'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	private static CharacterParser characterParser = new CharacterParser();

	private final Charset gb2312;

	public static CharacterParser getInstance() {
		return characterParser;
	}

	private CharacterParser() {
		Charset cs;
		try {
			cs = Charset.forName("GB2312");
		} catch (RuntimeException e) {
			// GBK is a superset of GB2312, so the characters looked up here encode to the same two
			// bytes.
			cs = Charset.forName("GBK");
		}
		gb2312 = cs;
	}

	/** The pinyin initial of one character, or the character itself when it has none here. */
	private char convert(char ch) {
		if (ch < 128) {
			return ch;
		}
		byte[] bytes = String.valueOf(ch).getBytes(gb2312);
		// Anything that does not encode to two bytes, such as an unmappable character, passes
		// through unchanged.
		if (bytes.length != 2) {
			return ch;
		}
		// Each byte is 0xA0 plus the area or position number. Bytes 0xB0 0xA1 give area 16,
		// position 1, code 1601.
		int area = (bytes[0] & 0xff) - 160;
		int pos = (bytes[1] & 0xff) - 160;
		int code = area * 100 + pos;
		// Codes before the first boundary or from the last boundary on pass through unchanged. The
		// last entry only closes the final range.
		if (code < SEC_POS_VALUE[0] || code >= SEC_POS_VALUE[SEC_POS_VALUE.length - 1]) {
			return ch;
		}
		// FIRST_LETTER has one entry fewer than SEC_POS_VALUE, so i + 1 stays in range.
		for (int i = 0; i < FIRST_LETTER.length; i++) {
			if (code >= SEC_POS_VALUE[i] && code < SEC_POS_VALUE[i + 1]) {
				return FIRST_LETTER[i];
			}
		}
		return ch;
	}

	/** The text with every first-level Chinese character replaced by its pinyin initial. */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder buffer = new StringBuilder(chs.length());
		for (int i = 0; i < chs.length(); i++) {
			buffer.append(convert(chs.charAt(i)));
		}
		return buffer.toString();
	}
}
