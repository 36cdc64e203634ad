/*
 * Formats a millisecond timestamp as month-day hour:minute in the device time zone; 0 in UTC+8
 * gives "01-01 08:00".
 */
package com.qf.mybf.chat.network;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * 毫秒时间戳 -> "MM-dd HH:mm"
     */
    public static String formatTime2MDHM(long time) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }
}
