/*
 * Shows a full-screen, two-level picker of lure categories and their subcategories read from the
 * database, and reports the chosen entry through an OnSaveListener. The constructor takes a stored
 * "id:value" string, keeps the part after the colon as the preselected value, and loads the
 * category list. Each level shown is a LureTypeAdapter pushed onto adapterStack. Choosing a
 * category pushes a subcategory adapter, and the first row of that list pops back to the category
 * list. The first category row opens a CustomColorDialog for a custom entry instead, and results
 * reach the caller only if a listener was set beforehand.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.ListData;
import com.mivavio.fishinmobile.utils.OnSaveListener;

import java.util.ArrayList;

public class LureBaitTypeDialog extends Dialog {

    private Context context;
    private ListView listView;
    private String selectedValue;
    private OnSaveListener onSaveListener;
    /**
     * Adapters in display order; the last element is the list currently on screen, and popping it
     * reveals the level it was opened from.
     */
    private ArrayList<BaseAdapter> adapterStack = new ArrayList<BaseAdapter>();

    public LureBaitTypeDialog(Context c, String type) {
        super(c, R.style.CustomDialog);
        context = c;
        setContentView(R.layout.log_select_type);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Absent input, an empty string and the literal text "null" all leave selectedValue unset.
        // Splitting with limit -1 keeps trailing empty parts, so "12:Jig" gives "Jig" and "12:"
        // gives an empty string.
        if (type != null && !type.equals("") && !type.equals("null")) {
            String[] broken = type.split("[:]", -1);
            selectedValue = broken[1];
        }

        findViewById(R.id.BTN_CANCEL_DIALOG).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();
            }
        });

        listView = (ListView) findViewById(R.id.LSV_SELECT_TYPE);
        loadCategories();
    }

    /**
     * Builds the top-level list from every lure category row (lurecatid, lurecatname), closing the
     * cursor and the database before any view work.
     */
    private void loadCategories() {
        ArrayList<ListData> items = new ArrayList<ListData>();
        DatabaseHelper db = new DatabaseHelper(context);
        db.openDatabase();
        Cursor catCursor = db.getAllLureCat();
        if (catCursor != null) {

            if (catCursor.moveToFirst()) {
                do {
                    items.add(new ListData(catCursor.getInt(catCursor.getColumnIndex("lurecatid")), catCursor
                            .getString(catCursor.getColumnIndex("lurecatname"))));
                } while (catCursor.moveToNext());
            }
            catCursor.close();
        }
        db.close();
        // The synthetic "Others" row with id 0 goes in at index 0, so database categories start at
        // position 1, which the click handler relies on.
        items.add(0, new ListData(0, "Others"));
        if (items.size() > 0) {
            listView.setAdapter(null);
            LureTypeAdapter adapter = new LureTypeAdapter(items, LOG_INPUT_TYPE.Main_Menu);
            // Pushed so that a later back row in a subcategory list can restore this adapter.
            adapterStack.add(adapter);
            listView.setAdapter(adapter);
        }

    }

    /**
     * Builds a subcategory list for catId whose row 0 is a back row labelled from
     * R.string.RETURN_TO, followed by LureSubcatid/LureSubcatname rows. The new adapter is pushed
     * on top of the category adapter.
     */
    private void loadSubCategories(int catId) {
        ArrayList<ListData> items = new ArrayList<ListData>();
        items.add(new ListData(0, getContext().getString(R.string.RETURN_TO)));
        DatabaseHelper db = new DatabaseHelper(context);
        db.openDatabase();
        Cursor catCursor = db.getAllLureSubCat(catId);
        if (catCursor != null) {
            if (catCursor.moveToFirst()) {
                do {
                    items.add(new ListData(catCursor.getInt(catCursor.getColumnIndex("LureSubcatid")), catCursor
                            .getString(catCursor.getColumnIndex("LureSubcatname"))));
                } while (catCursor.moveToNext());
            }
            catCursor.close();
        }
        db.close();
        if (items.size() > 0) {
            listView.setAdapter(null);
            LureTypeAdapter adapter2 = new LureTypeAdapter(items, LOG_INPUT_TYPE.SubCat_list);
            adapterStack.add(adapter2);
            listView.setAdapter(adapter2);
        }
    }

    public void setOnSaveListener(OnSaveListener saveListener) {
        onSaveListener = saveListener;
    }

    /**
     * Holds one level's rows; menuType decides both how row 0 is drawn and what a click on any row
     * does.
     */
    private class LureTypeAdapter extends BaseAdapter {

        private ArrayList<ListData> items;
        private LayoutInflater inflater = LayoutInflater.from(context);
        private LOG_INPUT_TYPE menuType = LOG_INPUT_TYPE.Main_Menu;

        public LureTypeAdapter(ArrayList<ListData> data, LOG_INPUT_TYPE type) {
            items = data;
            menuType = type;
        }

        public ListData getItem(int position) {
            return items.get(position);
        }

        public int getCount() {
            return items.size();
        }

        /**
         * The id is the row position, not ListData.id; click handling reads getItem(position).id
         * for the database id.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through a ViewHolder kept in the view's tag, so the branches below
            // must reset typeface and visibility every time they bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.log_list_item, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.txt_name);
                holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
                holder.arrow = (ImageView) convertView.findViewById(R.id.img_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ListData entry = getItem(position);
            holder.name.setText(entry.name);
            // Row 0 of a subcategory list is the bold back row with a back icon and no arrow; row
            // 0 of the category list shows the edit icon; every other row shows only the arrow.
            if (position == 0 && menuType == LOG_INPUT_TYPE.SubCat_list) {
                holder.name.setTypeface(null, Typeface.BOLD);
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.arrow_back);
                holder.arrow.setVisibility(View.INVISIBLE);
            } else if (position == 0 && menuType == LOG_INPUT_TYPE.Main_Menu) {
                holder.name.setTypeface(null, Typeface.NORMAL);
                holder.icon.setImageResource(R.drawable.edit_icon);
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.name.setTypeface(null, Typeface.NORMAL);
                holder.icon.setVisibility(View.GONE);
                holder.arrow.setVisibility(View.VISIBLE);
            }
            // A fresh listener is set on each bind so it captures this row's position and this
            // adapter's menuType, even for a recycled view.
            convertView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    switch (menuType) {
                        case Main_Menu:
                            switch (position) {
                                case 0:
                                    // The custom-entry dialog is opened in lureType mode with the
                                    // value parsed in the constructor, so it can show the current
                                    // choice.
                                    CustomColorDialog dialog = new CustomColorDialog(context, selectedValue,
                                            LOG_INPUT_TYPE.lureType);
                                    dialog.setOnSaveListener(new OnSaveListener() {

                                        // The first argument is kept as the new selectedValue, and
                                        // the first two arguments are forwarded. This dialog
                                        // closes whether or not a listener is set.
                                        public void onValueSave(String... args) {
                                            if (onSaveListener != null) {
                                                selectedValue = args[0];
                                                onSaveListener.onValueSave(args[0], args[1]);
                                            }
                                            dismiss();
                                        }
                                    });
                                    dialog.show();
                                    break;
                                default:
                                    // Position 1 onward are database categories, so the row's id
                                    // is the category key for the subcategory query.
                                    loadSubCategories(getItem(position).id);
                                    break;
                            }

                            break;

                        case SubCat_list:

                            switch (position) {
                                case 0:
                                    // Back row: drop the subcategory adapter and show the one now
                                    // on top, the category list it came from.
                                    adapterStack.remove((adapterStack.size() - 1));
                                    listView.setAdapter(adapterStack.get(adapterStack.size() - 1));
                                    break;
                                default:

                                    // Reports the subcategory name plus its id with ":null"
                                    // appended, e.g. id 7 gives "7:null".
                                    if (onSaveListener != null)
                                        onSaveListener.onValueSave(getItem(position).name, getItem(position).id
                                                + ":null");

                                    dismiss();
                                    break;

                            }

                            break;



                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView name;
            ImageView icon;
            ImageView arrow;
        }
    }
}
