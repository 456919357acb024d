/*
 * Instances move between screens as Parcelables and are stored through ORMLite in the contacts
 * table, keyed by the device contact id. The parcel constructor reads the fields in exactly the
 * order writeToParcel writes them. A field added to one must therefore be added to the other at
 * the same place.
 */
package ir.zenreria.contactspro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact of the app: the device contact's id, name and star, with the note kept only here.
 * Phones and emails are stored in the row so that the search can read them.
 */
@DatabaseTable(tableName = "contacts")
public class Contact implements Parcelable {

    /**
     * The key is supplied, not generated, so creating a second row with the same cid fails on the
     * primary key.
     */
    @DatabaseField(id = true, columnName = "c_id")
    private String cid;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "star")
    private boolean star;
    @DatabaseField
    private String desc;
    @DatabaseField
    private String imgPath;
    /**
     * Each list is stored as one serialized blob, so a query can't look inside it. The field type
     * is ArrayList because a SERIALIZABLE column needs a Serializable class, and List is not one.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<String> phones;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<String> emails;

    public Contact() {
    }

    protected Contact(Parcel in) {
        cid = in.readString();
        name = in.readString();
        // star travels as one byte: 1 for true, 0 for false.
        star = in.readByte() != 0;
        desc = in.readString();
        imgPath = in.readString();
        // createStringArrayList returns null when null was written, so a missing list stays null
        // across the parcel.
        phones = in.createStringArrayList();
        emails = in.createStringArrayList();
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(name);
        dest.writeByte((byte) (star ? 1 : 0));
        dest.writeString(desc);
        dest.writeString(imgPath);
        dest.writeStringList(phones);
        dest.writeStringList(emails);
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isStar() {
        return star;
    }

    public void setStar(boolean star) {
        this.star = star;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public List<String> getPhones() {
        return phones;
    }

    public void setPhones(List<String> phones) {
        // Copies into a new ArrayList, which fits the field's type and keeps later changes to the
        // caller's list out of this contact; null stays null.
        this.phones = phones == null ? null : new ArrayList<>(phones);
    }

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails == null ? null : new ArrayList<>(emails);
    }
}
