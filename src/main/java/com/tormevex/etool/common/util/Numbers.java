package com.tormevex.etool.common.util;

/** Helper class for numbers. */
public class Numbers {

    /** Prevent instantiation. */
    private Numbers() {
        // does nothing
    } 

    /**
     * Parses the given Object. Assumes Number or String.
     * 
     * @param pObject the Object to parse as Double
     * @return the parsed Double
     * @exception ClassCastException if the given Object can not be parsed as Double.
     */
    public static Double parseDouble(Object pObject)
        throws ClassCastException {
        Double parsedDouble = null;
        // Any Number subclass converts through doubleValue, so Integer 3 becomes 3.0. A null
        // argument matches neither branch and throws.
        if (pObject instanceof Number) {
            parsedDouble = ((Number) pObject).doubleValue();
        } else if (pObject instanceof String) {
            try {
                parsedDouble = Double.valueOf((String) pObject);
            } catch (NumberFormatException nfex) {
                // NumberFormatException is rewrapped so callers only handle ClassCastException,
                // for both bad text and unsupported types.
                throw new ClassCastException("Unable to parse " + pObject + " as double.");
            }
        } else {
            throw new ClassCastException("Unable to parse " + pObject + " as double.");
        }
        return parsedDouble;
    }
}
