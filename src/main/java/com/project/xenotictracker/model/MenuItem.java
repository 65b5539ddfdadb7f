/*
 * Menu entry made of a tag string and three int resource ids for its title, icon and color. It is
 * Serializable, so an item can be placed in an Android Bundle or Intent extra.
 */
package com.project.xenotictracker.model;

import java.io.Serializable;

public class MenuItem implements Serializable {
    /**
     * The tag is the only String field, so it is the value to match on when telling items apart.
     */
    private String tag;
    /**
     * These hold Android resource ids, which the caller resolves against resources; they are not
     * the text, drawable or color themselves.
     */
    private int titleRes;
    private int iconRes;
    private int colorRes;

    public MenuItem(String tag, int titleRes, int iconRes, int colorRes) {
        this.tag = tag;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.colorRes = colorRes;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getColorRes(int id) {
        return colorRes;
    }

    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }
}
