/*
 * Holds one account row's text and icon URL as fixed values and the selection as a public field,
 * which RadioAdapter reads for the radio mark.
 */
package brameza.commerce.views.offlineqrcode.dialog;

/**
 * One row of RadioSelectionDialog: a pay account's name, icon and description.
 */
public class AccountItem {

    private String name;
    private String iconUrl;
    private String description;
    /**
     * Unlike the other fields it can change, so the selection can move between rows without
     * rebuilding the list.
     */
    public boolean selected;

    public AccountItem(String name, String iconUrl, String description, boolean selected) {
        this.name = name;
        this.iconUrl = iconUrl;
        this.description = description;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDescription() {
        return description;
    }
}
