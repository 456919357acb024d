/*
 * Stored in the silents table with only its contact's id, and passed between screens as a
 * Parcelable. The reading constructor keeps the field order of writeToParcel; the enum travels as
 * its name and the flag as one byte.
 */
package ir.zenreria.contactspro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A rule that sets the ringer to type when the contact calls, while it is active.
 */
@DatabaseTable(tableName = "silents")
public class Silent implements Parcelable {

    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Foreign field: a row read back holds a Contact with only its id filled in.
     */
    @DatabaseField(foreign = true)
    private Contact contact;
    @DatabaseField
    private SilentType type;
    /**
     * Starts false, so a new rule stays inactive until setActive(true) is called.
     */
    @DatabaseField
    private boolean active;
    @DatabaseField
    private String desc;

    public Silent() {
    }

    protected Silent(Parcel in) {
        id = in.readInt();
        contact = in.readParcelable(Contact.class.getClassLoader());
        String t = in.readString();
        // A null name gives a null type; a name not in SilentType makes valueOf throw.
        type = t == null ? null : SilentType.valueOf(t);
        active = in.readByte() != 0;
        desc = in.readString();
    }

    public static final Creator<Silent> CREATOR = new Creator<Silent>() {
        @Override
        public Silent createFromParcel(Parcel in) {
            return new Silent(in);
        }

        @Override
        public Silent[] newArray(int size) {
            return new Silent[size];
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
        dest.writeString(type == null ? null : type.name());
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeString(desc);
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

    public SilentType getType() {
        return type;
    }

    public void setType(SilentType type) {
        this.type = type;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
