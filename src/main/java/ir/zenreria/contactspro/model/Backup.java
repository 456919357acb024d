/*
 * A plain bean with no database annotations: each field is reached only through its getter and
 * setter. Besides Contact's fields, it carries the photo as bytes rather than as a path. It also
 * holds the contact's reminders and silent rules as lists, so one entry keeps the contact together
 * with the records linked to it.
 */
package ir.zenreria.contactspro.model;

import java.util.List;

/**
 * A contact in a backup file, with its photo bytes, reminders and silent rules.
 */
public class Backup {

    private String cid;
    private String name;
    private List<String> phones;
    private List<String> emails;
    private String desc;
    private boolean star;
    /**
     * The image content itself, where Contact stores only an imgPath string.
     */
    private byte[] img;
    /**
     * Each of these reminders and rules also has its own contact field, in addition to sitting
     * under this entry.
     */
    private List<Reminder> reminders;
    private List<Silent> silents;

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

    public List<String> getPhones() {
        return phones;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isStar() {
        return star;
    }

    public void setStar(boolean star) {
        this.star = star;
    }

    public byte[] getImg() {
        return img;
    }

    public void setImg(byte[] img) {
        this.img = img;
    }

    public List<Reminder> getReminders() {
        return reminders;
    }

    public void setReminders(List<Reminder> reminders) {
        this.reminders = reminders;
    }

    public List<Silent> getSilents() {
        return silents;
    }

    public void setSilents(List<Silent> silents) {
        this.silents = silents;
    }
}
