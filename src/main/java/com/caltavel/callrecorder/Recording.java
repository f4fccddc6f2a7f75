package com.caltavel.callrecorder;

import android.graphics.drawable.Drawable;

/**
 * One row of the settings screen: a switch (enabled or not) or a row with its own button image.
 */
public class Recording {

    Recording(String title, String subtitle, boolean enabled, Drawable drawable, Drawable icon) {
        this.title = title;
        this.subtitle = subtitle;
        this.enabled = enabled;
        this.drawable = drawable;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public Drawable getIcon() {
        return icon;
    }

    private final String title;
    private final String subtitle;
    private final boolean enabled;
    private final Drawable drawable;
    private final Drawable icon;
}
