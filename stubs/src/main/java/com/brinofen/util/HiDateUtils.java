package com.brinofen.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the host platform's date helpers.
 */
public class HiDateUtils {

    public static String getDateTime(Date date) {
        return format(date, "yyyyMMddHHmmss");
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
