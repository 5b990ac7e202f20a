/*
 * Shared static regexes for mentions, links and emails, plus date formats whose zones are set once
 * in a static block, and two deleted-message texts.
 */
package com.dalderen.listeners;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class Patterns {

    public static final Pattern MENTION_PATTERN = Pattern.compile("(#\\w+)|(@\\w+)|((https?)://[^\\s$.?#].[^\\s]+)");

    public static final Pattern URL_PATTERN = Pattern.compile("((https?)://[^\\s$.?#].[^\\s]+)");

    public static class DateFormats {
        /**
         * Built without a Locale, so month names and the AM/PM marker follow the default locale at
         * class load.
         */
        public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("hh:mm a"); // 10:30 AM || PM
        public static final SimpleDateFormat SHORT_DATE_FORMAT = new SimpleDateFormat("dd MMM yy"); // 26 Jan 21
        public static final SimpleDateFormat SLASH_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy"); // 26/01/2021
        public static final SimpleDateFormat LONG_DATE_FORMAT = new SimpleDateFormat("dd MMMM yyyy"); // 26 January 2021
        public static final SimpleDateFormat MONTH_YEAR_FORMAT = new SharedDateFormat("MMMM yyyy"); // January 2021
        public static final SimpleDateFormat SERVER_UTC_FORMAT = new SharedDateFormat("yyyy-MM-dd HH:mm:ss");
        public static final SimpleDateFormat SERVER_FORMAT = new SharedDateFormat("yyyy-MM-dd HH:mm:ss"); // 2021-01-26 10:30:00
        public static final SimpleDateFormat YEAR_FORMAT = new SimpleDateFormat("yyyy"); // 2021
        public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("dd/MM/yyyy hh:mm a"); // 26/01/2021 10:30 AM || PM

        static {
            // SimpleDateFormat is not thread-safe: the formats that the background parsers share are
            // SharedDateFormats, the display ones are used on the main thread only.
            MONTH_YEAR_FORMAT.setTimeZone(TimeZone.getDefault());
            TIME_FORMAT.setTimeZone(TimeZone.getDefault());
            SHORT_DATE_FORMAT.setTimeZone(TimeZone.getDefault());
            SLASH_DATE_FORMAT.setTimeZone(TimeZone.getDefault());
            DATE_TIME_FORMAT.setTimeZone(TimeZone.getDefault());
            LONG_DATE_FORMAT.setTimeZone(TimeZone.getDefault());
            // The server formats are pinned to GMT, while the others keep the default zone as it
            // was when this class loaded.
            SERVER_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
            SERVER_UTC_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
    }

    public static class DeletedMessages {
        public static String MESSAGE_DELETED_BY_OTHER = "This message was deleted";
        public static String MESSAGE_DELETED_BY_ME = "You deleted this message";
    }
    public static final Pattern EMAIL_PATTERN = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
}
