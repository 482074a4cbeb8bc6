/*
 * Formats with a new SimpleDateFormat on each call, in the JVM's default time zone and locale.
 */
package org.zaldatec.shield.sdk.sign.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PublicUtility {

    /**
     * 格式化日期：yyyy-MM-dd HH:mm:ss
     */
    public static String getFormatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
