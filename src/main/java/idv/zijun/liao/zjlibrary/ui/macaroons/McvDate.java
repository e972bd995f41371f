/*
 * Holds one calendar cell: its year, month and day, its week numbers within the year and the
 * month, a date string, whether it is today or inside the shown month, and the events attached to
 * it. It is Serializable, and so is McvEvent, so a cell and its event list can be serialized
 * together.
 */
package idv.zijun.liao.zjlibrary.ui.macaroons;

import java.io.Serializable;
import java.util.ArrayList;

public class McvDate implements Serializable {

    private boolean today;
    private boolean inMonth;

    private int year;
    private int month;
    private int day;

    private int yearWeek;
    private int monthWeek;

    private String date;

    /**
     * Initialised here and never replaced, so getEvents always hands callers this same live list.
     */
    private ArrayList<McvEvent> events = new ArrayList<>();

    public int getMonthWeek() {
        return monthWeek;
    }

    public void setMonthWeek(int monthWeek) {
        this.monthWeek = monthWeek;
    }

    public ArrayList<McvEvent> getEvents() {
        return events;
    }

    public void setEvents(ArrayList<McvEvent> events) {
        // Appends rather than replaces: calling twice with the same list doubles its entries, and
        // a null argument throws NullPointerException.
        this.events.addAll(events);
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isToday() {
        return today;
    }

    public void setIsToday(boolean isToday) {
        today = isToday;
    }

    public boolean InMonth() {
        return inMonth;
    }

    public void setInMonth(boolean inMonth) {
        this.inMonth = inMonth;
    }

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

    public int getYearWeek() {
        return yearWeek;
    }

    public void setYearWeek(int yearWeek) {
        this.yearWeek = yearWeek;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
