package com.telvitor.zhenda02.util;

public class StringUtil {
    /**
     * Pads to even length with a leading zero, e.g. "abc" becomes "0abc". Throws on null.
     */
    public static String addZeroString(String string) {
        //When String length is an odd number.
        if (string.length() % 2 != 0) {
            return "0" + string;
        } else {
            return string;
        }
    }

    /**
     * A negative value counts its minus sign: -5 gives "-5" unchanged, 123 gives "0123".
     */
    public static String addZeroString(int value){
        String string = value + "";
        //When String length is an odd number.
        if (string.length() % 2 != 0) {
            return "0" + string;
        } else {
            return string;
        }
    }
}
