/*
 * Hands out a new yyyy-MM-dd formatter for each caller that formats or parses dates.
 */
package kd.fi.fa.common.util;

import java.text.SimpleDateFormat;

/**
 * 日期工具类
 */
public class DateUtil {

    /**
     * 短日期格式（yyyy-MM-dd）。SimpleDateFormat 不是线程安全的，所以每次调用都返回新的实例。
     */
    public static SimpleDateFormat getShortDate() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }
}
