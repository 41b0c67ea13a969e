/* Stand-in for com.haibin.calendarview (not served): a day of the calendar with its mark colour, mark text and extra marks. */
package com.haibin.calendarview;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Calendar {

    int year, month, day, schemeColor;
    String scheme;
    final List<Integer> schemeColors = new ArrayList<>();
    final List<String> schemeTexts = new ArrayList<>();

    public void setYear(int year) { this.year = year; }

    public void setMonth(int month) { this.month = month; }

    public void setDay(int day) { this.day = day; }

    public void setSchemeColor(int color) { schemeColor = color; }

    public void setScheme(String scheme) { this.scheme = scheme; }

    public void addScheme(int color, String text) {
        schemeColors.add(color);
        schemeTexts.add(text);
    }

    /** The date as yyyyMMdd, the key that CalendarView.setSchemeDate looks a day up by. */
    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%04d%02d%02d", year, month, day);
    }
}
