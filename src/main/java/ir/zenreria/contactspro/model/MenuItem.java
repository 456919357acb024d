package ir.zenreria.contactspro.model;

/**
 * One row of a menu dialog: its text and the drawable id of its icon.
 */
public class MenuItem {

    private final String name;
    private final int icon;

    public MenuItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
