package com.tormevex.etool.read;

/**
 * Reading screens' settings.
 */
public class ReadConfig {
	/**
	 * true: ReadIndexFragment shows its own title bar.
	 */
	public static boolean isIndexHeadExist = true;
}
