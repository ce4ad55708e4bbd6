/*
 * Converts between fen and yuan amounts, formats numbers to at most two decimals, and steps
 * numeric strings up or down with 1 as the result for unparsable text.
 */
package com.tormevex.etool.util;

import java.text.DecimalFormat;

public class NumberUtil {

    public static String getRMBYuan(int rmbFen) {
        // The pattern drops trailing zeros, so 1250 fen gives "12.5" and 100 gives "1".
        DecimalFormat df1 = new DecimalFormat("###.##");
        double rmbYuan = rmbFen / 100.0;
        return df1.format(rmbYuan);
    }

    public static String getDiskSize(double size) {
        DecimalFormat df1 = new DecimalFormat("###.##");
        return df1.format(size);
    }

    public static int getRMBFen(String rmbYuan) {
        double rmbFen = 100.0 * Double.parseDouble(rmbYuan);
        return (int) rmbFen;
    }

    public static int getAddNum(String numStr) {
        int i = 1;
        try {
            int num = Integer.parseInt(numStr);
            i = num + 1;
        } catch (NumberFormatException e) {
        }
        return i;
    }

    public static int getMinusNum(String numStr) {
        int i = 1;
        try {
            int num = Integer.parseInt(numStr);
            i = num - 1;
            // A result of zero or less is raised by one, so "1" yields 1 rather than 0.
            if (i <= 0) {
                i = i + 1;
            }
        } catch (NumberFormatException e) {
        }
        return i;
    }
}
