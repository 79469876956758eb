// Stand-in for haibin CalendarView's Calendar: one day (month 1-based) and its scheme mark.
package com.haibin.calendarview;

public class Calendar {

    private int year;
    private int month;
    private int day;
    /**
     * Package-private with no getter, unlike the library's Calendar, which has getScheme.
     */
    String scheme;
    int schemeColor;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }
}
