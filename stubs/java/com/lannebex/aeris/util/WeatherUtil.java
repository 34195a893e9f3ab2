// Stands in for the weather-maps SDK text helpers (com.lannebex.aeris.util.WeatherUtil).
package com.lannebex.aeris.util;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;

public class WeatherUtil {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[XXX][XX]");

    /** "41" -> "41°"; whole numbers lose their ".0". */
    public static String appendDegree(Number value) {
        double d = value.doubleValue();
        String text = d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
        return text + "\u00B0";
    }

    public static String capitalize(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /** Formats an ISO time ("2024-03-05T10:00:00-05:00") with the pattern, in its own offset; "" if unreadable. */
    public static String getFormatFromISO(String iso, String pattern) {
        if (iso == null) {
            return "";
        }
        try {
            return OffsetDateTime.parse(iso, ISO).format(DateTimeFormatter.ofPattern(pattern));
        } catch (Exception e) {
            return "";
        }
    }
}
