/*
 * Stored in the times table, referenced by id from reminders, and passed as a Parcelable that
 * writes and reads seven ints in the same order.
 */
package ir.zenreria.contactspro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * When a reminder fires. Year, month (0-based) and day are Gregorian; -1 stands for "every".
 */
@DatabaseTable(tableName = "times")
public class Time implements Parcelable {

    /**
     * Has no setter: ORMLite fills the id when the row is created, and the parcel carries it
     * across.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * year, month and day start at -1, the "every" value, while hour, minute and second start at
     * 0. By the rule above, a fresh Time therefore means every day at 0:00:00.
     */
    @DatabaseField
    private int year = -1;
    @DatabaseField
    private int month = -1;
    @DatabaseField
    private int day = -1;
    @DatabaseField
    private int hour;
    @DatabaseField
    private int min;
    @DatabaseField
    private int second;

    public Time() {
    }

    protected Time(Parcel in) {
        id = in.readInt();
        year = in.readInt();
        month = in.readInt();
        day = in.readInt();
        hour = in.readInt();
        min = in.readInt();
        second = in.readInt();
    }

    public static final Creator<Time> CREATOR = new Creator<Time>() {
        @Override
        public Time createFromParcel(Parcel in) {
            return new Time(in);
        }

        @Override
        public Time[] newArray(int size) {
            return new Time[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
        dest.writeInt(hour);
        dest.writeInt(min);
        dest.writeInt(second);
    }

    public int getId() {
        return id;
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

    /**
     * 0-based, like Calendar.MONTH, so 0 means the first month.
     */
    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}
