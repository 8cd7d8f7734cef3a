/*
 * Formats a date with a new SimpleDateFormat on each call, so calls share no formatter.
 */
package kd.tmc.am.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * 按格式输出日期，如 yyyy-MM-dd
     */
    public static String formatString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
