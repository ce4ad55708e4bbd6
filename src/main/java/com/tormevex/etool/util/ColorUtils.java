/*
 * Maps a category name to one of 16 fixed ARGB colors, so the same name always gets the same
 * color.
 */
package com.tormevex.etool.util;

public class ColorUtils {
	public static int[] colors = new int[] { 0xff330099, 0xff3300cc, 0xff99ff00,
			0xff009933, 0xff00bb9c, 0xff663333,
			0xff660000, 0xff660033, 0xffff0000, 0xff330033, 0xff660066,
			0xff990099, 0xff333366, 0xff000099, 0xff0000ff,
			0xff0066cc };

	public static int getColorByCategory(String category) {
		// Indexes by the absolute hash modulo 16, e.g. "a" hashes to 97 and 97 % 16 = 1 picks the
		// second color; a null category throws.
		return colors[Math.abs(category.hashCode()) % colors.length];
	}

}
