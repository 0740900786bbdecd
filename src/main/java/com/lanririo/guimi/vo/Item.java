/*
 * An immutable menu entry: the id, title and icon are fixed by the constructor and can only be
 * read afterwards.
 */
package com.lanririo.guimi.vo;

/**
 * An entry of a BottomDialog menu.
 */
public class Item {
    private final int id;
    private final String title;
    private final int icon;

    public Item(int id, String title, int icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
