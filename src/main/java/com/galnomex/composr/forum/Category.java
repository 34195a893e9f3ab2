/*
 * Mutable data holder for one forum category or topic row, whose public fields are read directly
 * by adapters and renderers. The constructor fills in placeholder values so that a freshly built
 * object can be displayed, though subCategories and theme stay null. Counts and ids are kept as
 * strings.
 */
package com.galnomex.composr.forum;

import android.annotation.SuppressLint;

import java.util.ArrayList;

@SuppressLint({"NewApi", "NewApi"}) public class Category {

    public String name;
    public String topicCount;
    public String postCount;
    public String lastPostDate;
    public ArrayList<Category> subCategories;
    public String title;
    public String unreadCount;
    public String lastPostId;
    public String colour;
    public String description;
    public String type;
    public boolean isLocked;
    public boolean isFeatured;
    public boolean isPinned;
    public boolean isAnnounced;
    public boolean isSubscribed;
    public boolean isRead;
    public String iconName;
    public String theme;
    public boolean isExpanded;
    public String visibility;

    public Category() {
        name = "Category Name";
        topicCount = "0";
        postCount = "0";
        lastPostDate = "00-00-0000";
        title = "Topic Name";
        unreadCount = "0";
        lastPostId = "0";
        colour = "#000000";
        description = "n/a";
        // CategoryAdapter switches to its other layout only when type is "S", so this default
        // selects the non-"S" layout.
        type = "C";
        isLocked = false;
        isFeatured = false;
        isPinned = false;
        isAnnounced = false;
        isSubscribed = false;
        isRead = false;
        iconName = "n/a";
        isExpanded = false;
        visibility = "N";
    }

}
