/*
 * Holds one installed app's label, icon and package name. The constructor sets all three fields,
 * and the getters return them as stored, with no checks for null.
 */
package dev.andro.photoedge.lwp.len;

import android.graphics.drawable.Drawable;

/**
 * One installed app: its label, icon and package name.
 */
public class AppList {
    String name;
    Drawable icon;
    String packages;

    public AppList(String name, Drawable icon, String packages) {
        this.name = name;
        this.icon = icon;
        this.packages = packages;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackages() {
        return packages;
    }
}
