/*
 * Ways a reminder is delivered, each with a display title returned by getTitle.
 */
package ir.zenreria.contactspro.model;

public enum ReminderType {
    SMS("ارسال پیامک"),
    NOTIFICATION("نوتیفیکیشن"),
    ALARM("آلارم");

    private final String title;

    ReminderType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
