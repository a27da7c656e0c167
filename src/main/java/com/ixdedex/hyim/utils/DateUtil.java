package com.ixdedex.hyim.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * 当前时间，格式 MM-dd HH:mm:ss，按文本排序即按时间排序
     */
    public static String now_MM_dd_HH_mm_ss() {
        return new SimpleDateFormat("MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * 消息时间所在的日期 MM-dd，用于列表的日期分隔行
     */
    public static String getRecentTimeMM_dd(String time) {
        if (time == null || time.length() < 5) {
            return "";
        }
        return time.substring(0, 5);
    }
}
