package com.tormevex.etool.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Helper class for Strings. */
public class Strings {
    
    /**
     * Gets content from an InputStream and closes it.
     * 
     * @param pInputStream InputStream from which the content is to be resolved
     * @return content from InputStream
     * @throws IOException if Exception occurs
     */
    public static String fromStream(InputStream pInputStream)
        throws IOException {
        ByteArrayOutputStream lContent = new ByteArrayOutputStream();
        byte[] lContentArray = new byte[4096];
        int lNumberBytesRead = 0;
        // The count starts at 0, so the first write adds nothing. The loop ends only when read
        // reports -1. The bytes are decoded once at the end, so a character split between two reads
        // stays whole.
        while (lNumberBytesRead != -1) {
            lContent.write(lContentArray, 0, lNumberBytesRead);
            lNumberBytesRead = pInputStream.read(lContentArray);
        }
        // The stream is closed only after it has been read to its end.
        pInputStream.close();
        return lContent.toString();
    }
    
    /**
     * Checks whether a String is empty.
     * 
     * @param s the string to be checked
     * @return <code>true</code> if the string is not <code>null</code> and has the length <code>0</code>
     */
    public static boolean isEmpty(String s) {
        // A null string is not treated as empty and yields false.
        return (s != null) && (s.length() == 0);
    }

}
