package ir.zenreria.contactspro.model;

/**
 * A message from the SMS store, as the message picker lists it.
 */
public class Sms {

    private String phone;
    private String msg;
    private String date;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
