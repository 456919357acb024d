/*
 * Stored through ORMLite in the reminders table and passed between screens as a Parcelable. The
 * parcel carries the contact and time as nested Parcelables and the type as its enum name. The
 * reading constructor must keep the same order as writeToParcel.
 */
package ir.zenreria.contactspro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A message for a contact at a time: sent as SMS to number, shown as a notification or rung as an
 * alarm. Only the ids of the contact and the time are stored; used is when it last fired.
 */
@DatabaseTable(tableName = "reminders")
public class Reminder implements Parcelable {

    /**
     * ORMLite assigns the id when the row is created; it is 0 before that.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * As a foreign field, only the contact's id is stored. A reminder read back from the table has
     * a Contact with just cid set until it is fetched again, as ReminderManagerActivity does.
     */
    @DatabaseField(foreign = true)
    private Contact contact;
    /**
     * Foreign too: after a query, the Time holds only its id.
     */
    @DatabaseField(foreign = true)
    private Time time;
    @DatabaseField
    private String message;
    @DatabaseField
    private String number;
    @DatabaseField
    private ReminderType type;
    @DatabaseField
    private long used;

    public Reminder() {
    }

    protected Reminder(Parcel in) {
        id = in.readInt();
        contact = in.readParcelable(Contact.class.getClassLoader());
        time = in.readParcelable(Time.class.getClassLoader());
        message = in.readString();
        number = in.readString();
        String t = in.readString();
        // A null name stands for a null type; an unknown name makes valueOf throw
        // IllegalArgumentException.
        type = t == null ? null : ReminderType.valueOf(t);
        used = in.readLong();
    }

    public static final Creator<Reminder> CREATOR = new Creator<Reminder>() {
        @Override
        public Reminder createFromParcel(Parcel in) {
            return new Reminder(in);
        }

        @Override
        public Reminder[] newArray(int size) {
            return new Reminder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeParcelable(contact, flags);
        dest.writeParcelable(time, flags);
        dest.writeString(message);
        dest.writeString(number);
        dest.writeString(type == null ? null : type.name());
        dest.writeLong(used);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public Time getTime() {
        return time;
    }

    public void setTime(Time time) {
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public ReminderType getType() {
        return type;
    }

    public void setType(ReminderType type) {
        this.type = type;
    }

    public long getUsed() {
        return used;
    }

    public void setUsed(long used) {
        this.used = used;
    }
}
