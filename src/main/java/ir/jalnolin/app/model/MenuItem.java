/*
 * Holds a menu entry's icon resource and its label, which is either a literal title or a string
 * resource id; the label field a constructor doesn't set stays null or 0.
 */
package ir.jalnolin.app.model;

public class MenuItem {
    private int iconResId;

    private String title;
    private int textResId;

    public MenuItem(String title, int iconResId) {
        this.title = title;
        this.iconResId = iconResId;
    }

    public MenuItem(int textResId, int iconResId) {
        this.textResId = textResId;
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }

    public int getTextResId() {
        return textResId;
    }

}
