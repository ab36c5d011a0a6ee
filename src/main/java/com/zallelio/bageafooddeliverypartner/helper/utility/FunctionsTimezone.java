package com.zallelio.bageafooddeliverypartner.helper.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts the server's UTC dates into the device's time zone for display.
 */
public class FunctionsTimezone {

    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String V4_DATE_FORMAT = "dd MMM yyyy, HH:mm";

    /**
     * "2024-01-31 17:05:00" (UTC) becomes, in UTC+7, "01 Feb 2024, 00:05". A string that is not
     * a server date is returned unchanged.
     */
    public static String getDateInTimezoneStringV4Format(String creationDate) {
        SimpleDateFormat serverFormat = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
        serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = serverFormat.parse(creationDate);
            SimpleDateFormat localFormat = new SimpleDateFormat(V4_DATE_FORMAT, Locale.getDefault());
            localFormat.setTimeZone(TimeZone.getDefault());
            return localFormat.format(date);
        } catch (ParseException e) {
            return creationDate;
        }
    }
}
