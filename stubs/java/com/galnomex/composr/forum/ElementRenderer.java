package com.galnomex.composr.forum;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stands in for the forum library's row renderer (not in the repo): fills a category row (layout
 * b for type "S", else n) with the category's name, description, counts and icon.
 */
public class ElementRenderer {

    public static void render(View view, DiscussionForumManager forumManager, Context context,
                              boolean useShading, Category category, boolean showImages) {
        TextView name = (TextView) view.findViewById(R.id.forum_name);
        name.setText(category.name);
        TextView description = (TextView) view.findViewById(R.id.forum_description);
        if (description != null) {
            description.setText(category.description);
        }
        TextView counts = (TextView) view.findViewById(R.id.forum_counts);
        if (counts != null) {
            counts.setText(category.topicCount + " topics, " + category.postCount + " posts");
        }
        ImageView icon = (ImageView) view.findViewById(R.id.forum_icon);
        if (icon != null) {
            if (showImages && category.iconName.contains("://")) {
                new FetchSubforumIcon().execute(Uri.parse(category.iconName).getLastPathSegment() + ".jpg",
                        icon, category.iconName, forumManager);
            } else {
                icon.setVisibility(View.GONE);
            }
        }
        if (useShading) {
            // The category colour at about 20% opacity behind the row.
            view.setBackgroundColor(Color.parseColor(category.colour) & 0x33FFFFFF);
        }
    }
}
