/*
 * Copies a file into a fixed folder on the sd card under a new timestamp name that keeps the
 * source suffix.
 */
package com.tormevex.etool.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	public static final String BASE_PATH = "/sdcard/tatatimes/translate";

	public static void checkDirBase() {
		File f = new File(BASE_PATH);
		if (!f.exists())
			f.mkdirs();
	}

	public static String getDiffix(String path) {
		// Returns the text from the last dot on, e.g. "clip.mp3" gives ".mp3". With no dot,
		// substring(-1) throws and the ".wav" default is kept; the same happens for a null path.
		String diffix = ".wav";
		try {
			int pos = path.lastIndexOf(".");
			diffix = path.substring(pos);
		} catch (Exception e) {
		}
		return diffix;
	}

	public static String copy(String fileFrom) {
		checkDirBase();

		String toFile = null;

		File dstFile = null;
		// Returns the destination's absolute path. Any IOException, including a missing source,
		// ends at the final return with null, since toFile is never assigned.
		try {
			dstFile = new File(BASE_PATH, System.currentTimeMillis()
					+ getDiffix(fileFrom));
			int byteread = 0; // 读取的字节数
			FileInputStream in = null;
			FileOutputStream out = null;

			in = new FileInputStream(fileFrom);
			out = new FileOutputStream(dstFile);

			byte[] bt = new byte[1024];
			while ((byteread = in.read(bt)) > 0) {
				out.write(bt, 0, byteread);
			}
			in.close();
			out.close();
			return dstFile.getAbsolutePath();
		} catch (IOException e) {
		}

		return toFile;
	}

}
