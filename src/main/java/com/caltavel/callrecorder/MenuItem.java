/*
 * An immutable icon and label pair handed to MenuAdapter; Main's showMenu builds each one with a
 * null icon.
 */
package com.caltavel.callrecorder;

import android.graphics.drawable.Drawable;

/**
 * One row of Main's menu.
 */
public class MenuItem {

    MenuItem(Drawable icon, String label) {
        this.icon = icon;
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    private final Drawable icon;
    private final String label;
}
