/*
 * Holds one installed app's display data plus a selection flag, and converts to the stored
 * ApplicationInfo form through toApplicationInfo.
 */
package com.belterex.flashnotification.datamodel;

import android.graphics.drawable.Drawable;

/**
 * A row of the manage screen: selected apps sort first, then by name ignoring case.
 */
public class ApplicationInfoToShow implements Comparable<ApplicationInfoToShow> {
    private String name;
    private Drawable icon;
    private String packageName;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ApplicationInfo toApplicationInfo() {
        return new ApplicationInfo(name, packageName);
    }

    @Override
    public int compareTo(ApplicationInfoToShow other) {
        // Example: a selected "zoom" sorts before an unselected "Alarm"; between two unselected
        // apps, "alarm" precedes "Zoom".
        if (selected != other.selected) {
            return selected ? -1 : 1;
        }
        // String.valueOf turns a null name into the text "null", so comparing never throws on a
        // missing name.
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(name), String.valueOf(other.name));
    }
}
