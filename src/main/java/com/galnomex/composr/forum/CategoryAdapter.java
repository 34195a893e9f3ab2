/*
 * Feeds a list of Category objects to a list widget. Display flags are read once from the "prefs"
 * SharedPreferences when the adapter is built. Each row is inflated from one of two layouts
 * according to the category's type, then filled in by ElementRenderer using those flags. The list
 * is held by reference, so changes the caller makes show up on the next redraw after the widget is
 * notified.
 */
package com.galnomex.composr.forum;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

@SuppressLint("NewApi") public class CategoryAdapter extends BaseAdapter {

    Context context;
    private ArrayList<Category> categories;
    private DiscussionForumManager forumManager;

    private boolean useShading;
    private boolean showImages;

    CategoryAdapter(ArrayList<Category> categories, Context context, DiscussionForumManager forumManager) {
        useShading = false;
        showImages = false;

        this.categories = categories;
        this.context = context;
        this.forumManager = forumManager;
        // With a null context both flags stay false and the preferences are never read. Otherwise
        // showImages defaults to true when its key is absent.
        if (context == null) {
            return;
        }

        SharedPreferences keyValues = this.context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        useShading = keyValues.getBoolean("use_shading", false);
        keyValues.getInt("font_size", 16);
        showImages = keyValues.getBoolean("show_images", true);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int index) {
        return categories.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return index;
    }

    @SuppressLint("InflateParams") @Override
    public View getView(int index, View view, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Category category = categories.get(index);


        View vi;
        if (category.type.contentEquals("S")) {
            vi = mInflater.inflate(R.layout.b, null);
        }
        else {
            vi = mInflater.inflate(R.layout.n, null);
        }
        ElementRenderer.render(vi, forumManager, context, useShading, category, showImages);

        return vi;
    }

}
