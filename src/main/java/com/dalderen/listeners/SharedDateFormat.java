package com.dalderen.listeners;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A SimpleDateFormat that several threads may use at once: the server's dates are parsed and
 * written on the background threads of the services, often at the same time.
 */
class SharedDateFormat extends SimpleDateFormat {

    SharedDateFormat(String pattern) {
        super(pattern);
    }

    /**
     * DateFormat's format(Date) and parse(String) both end up in these two overloads, so locking
     * here also covers those calls on the shared instance.
     */
    @Override
    public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
        return super.format(date, toAppendTo, pos);
    }

    @Override
    public synchronized Date parse(String text, ParsePosition pos) {
        return super.parse(text, pos);
    }
}
