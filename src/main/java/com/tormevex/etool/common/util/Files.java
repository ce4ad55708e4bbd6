package com.tormevex.etool.common.util;

import java.io.File;

/**
 * Utility methods for file system paths and sizes.
 */
public class Files {

	/**
	 * Creates a directory in the filesystem for the given path.
	 * 
	 * @param path The path of the directory to create.
	 * @return The newly created directory or <code>null</code> if the path is invalid or the directory could not be created.
	 */
	public static File createDirectory(String path) {
	    File directory;
	    
	    if (path == null) {
	        directory = null;
        } else {
            directory = new File(path);

            // An existing directory is returned as is. If a regular file already sits at the path,
            // mkdirs fails and null is returned.
            if (!directory.exists() || !directory.isDirectory()) {
                directory = (!directory.mkdirs() || !directory.isDirectory()) ? null : directory;
            }
        }
	    return directory;
	}
	
	/**
     * @param file File
     * @return the file length as int, capped at Integer.MAX_VALUE; 0 for a null file.
     */
    public static int intLength(File file) {
        int fileLength = 0;
        if (file != null) {
            long length = file.length();
            // Sizes at or above Integer.MAX_VALUE are clamped. For example, 3000000000 bytes
            // yields 2147483647.
            fileLength = (length < Integer.MAX_VALUE) ? (int) length : Integer.MAX_VALUE;
        }
        return fileLength;
    }
}
