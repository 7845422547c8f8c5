/*
 * Turns a string into one upper-case letter per character, using pinyin4j for Chinese characters,
 * with "#" for anything it cannot map.
 */
package com.caldetro.olehui.list;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Pinyin initials of a name (through pinyin4j), used by the city letter index.
 */
public class PinyinUtils {

	/** Upper-case initials, one per character: a letter stays, a Chinese character gives its pinyin initial, anything else "#". */
	public static String getAlpha(String str) {
		// Null gives "", the same as an empty string.
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Example: "Ab 1" gives "AB#": letters stay, the space is dropped and the digit becomes
		// "#".
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				sb.append(Character.toUpperCase(c));
			} else if (c >= '\u4e00' && c <= '\u9fa5') {
				String[] pinyin = null;
				// The library may throw or return null for a character; both cases end up as "#"
				// below. For a character with several readings only the first, pinyin[0], is used.
				try {
					pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
				} catch (Exception e) {
					pinyin = null;
				}
				if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
					sb.append(Character.toUpperCase(pinyin[0].charAt(0)));
				} else {
					sb.append('#');
				}
			} else if (!Character.isWhitespace(c)) {
				// Whitespace adds nothing at all, while digits, punctuation and other symbols each
				// add "#".
				sb.append('#');
			}
		}
		return sb.toString();
	}
}
