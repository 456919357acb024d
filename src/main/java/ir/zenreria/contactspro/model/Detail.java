/*
 * The type is fixed at construction, while the name, value and icon are set afterwards and can
 * change.
 */
package ir.zenreria.contactspro.model;

import android.graphics.drawable.Drawable;

/**
 * One row of the contact details: a label, its value and an icon.
 */
public class Detail {

    private final DetailType type;
    private String name;
    private String value;
    /**
     * A ready Drawable, unlike MenuItem's icon, which is a resource id.
     */
    private Drawable icon;

    public Detail(DetailType type) {
        this.type = type;
    }

    public DetailType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
