package ir.zenreria.contactspro.tools.calendar;

/**
 * A date of the Persian (Jalali) calendar; month runs from 1 to 12.
 */
public class PersianDate {

    private final int year;
    private final int month;
    private final int day;

    public PersianDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
