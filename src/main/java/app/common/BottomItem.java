/*
 * Holds the display name and icon resource of one bottom selector entry; the no-argument
 * constructor leaves them null and 0.
 */
package app.common;

public class BottomItem {
    private int iconRes;
    private String name;

    public int getIconRes() {
        return this.iconRes;
    }

    public BottomItem() {
    }

    public BottomItem(String name, int icon) {
        this.name = name;
        this.iconRes = icon;
    }

    public String getName() {
        return this.name;
    }
}
