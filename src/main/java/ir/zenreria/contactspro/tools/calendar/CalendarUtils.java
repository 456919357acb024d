/*
 * Each instance holds one day in both calendars. Either constructor fills all six fields: one side
 * comes from its argument, and the other is computed through a day count. The getters only read
 * the fields back. Months on both sides are kept 1-based.
 */
package ir.zenreria.contactspro.tools.calendar;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Converts one day between the Gregorian and the Persian (Jalali) calendars, counting days in the
 * 33-year cycle of the Persian leap years.
 */
public class CalendarUtils {

    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private int gregorianYear;
    private int gregorianMonth;
    private int gregorianDay;
    private int iranianYear;
    private int iranianMonth;
    private int iranianDay;

    public CalendarUtils(Calendar calendar) {
        gregorianYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based; the field is kept 1-based, and getGregorianDate subtracts the
        // 1 again.
        gregorianMonth = calendar.get(Calendar.MONTH) + 1;
        gregorianDay = calendar.get(Calendar.DAY_OF_MONTH);
        // A year's leap day only counts once March is reached, so for months after February the
        // leap-day terms are taken from the following year.
        int gy2 = gregorianMonth > 2 ? gregorianYear + 1 : gregorianYear;
        int days = 355666 + 365 * gregorianYear + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400
                + gregorianDay + DAYS_BEFORE_MONTH[gregorianMonth - 1];
        // 12053 days are 33 Persian years (33 × 365 + 8 leap days), and 1461 are four years. For
        // example, 400 days left after the blocks gives 400 > 365, so the year rises by 399 / 365
        // = 1 with 399 % 365 = 34 remaining.
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        // The first year of each four-year block holds 366 days (0 to 365). Only counts past 365
        // roll into later years, after that extra day is taken off.
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        iranianYear = jy;
        // Persian months 1 to 6 have 31 days (186 in all) and months 7 to 12 have 30. The 34 above
        // gives month 1 + 34 / 31 = 2 and day 1 + 34 % 31 = 4; day 200 gives 14 past 186, so month
        // 7, day 15.
        if (days < 186) {
            iranianMonth = 1 + days / 31;
            iranianDay = 1 + days % 31;
        } else {
            iranianMonth = 7 + (days - 186) / 30;
            iranianDay = 1 + (days - 186) % 30;
        }
    }

    public CalendarUtils(PersianDate date) {
        iranianYear = date.getYear();
        iranianMonth = date.getMonth();
        iranianDay = date.getDay();
        int jy = iranianYear + 1595;
        int days = -355668 + 365 * jy + (jy / 33) * 8 + (jy % 33 + 3) / 4 + iranianDay
                + (iranianMonth < 7 ? (iranianMonth - 1) * 31 : (iranianMonth - 7) * 30 + 186);
        // 146097 days make 400 Gregorian years and 1461 make four. The century step uses 36524
        // days and shifts the count by one day around it, because the first century of each 400
        // has one leap day more.
        int gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            days--;
            gy += 100 * (days / 36524);
            days %= 36524;
            if (days >= 365) {
                days++;
            }
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int gd = days + 1;
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0;
        int[] monthDays = {31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        // Subtracts month lengths until the day fits. In a leap year, day 80 leaves 49 after the
        // first month and 20 after the second, giving month 3, day 20.
        while (gm < 11 && gd > monthDays[gm]) {
            gd -= monthDays[gm];
            gm++;
        }
        gregorianYear = gy;
        gregorianMonth = gm + 1;
        gregorianDay = gd;
    }

    public int getIranianYear() {
        return iranianYear;
    }

    public int getIranianMonth() {
        return iranianMonth;
    }

    public int getIranianDay() {
        return iranianDay;
    }

    public PersianDate getIranianDate() {
        return new PersianDate(iranianYear, iranianMonth, iranianDay);
    }

    public Date getGregorianDate() {
        return new GregorianCalendar(gregorianYear, gregorianMonth - 1, gregorianDay).getTime();
    }
}
