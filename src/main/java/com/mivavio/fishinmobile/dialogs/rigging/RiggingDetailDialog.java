/*
 * Shows a full-screen multi-select dialog for one rigging category (floats, weight types or
 * connector types), chosen by the LOG_INPUT_TYPE passed in. The constructor parses a stored
 * "id:id|custom" string into preselected ids and a free-text value, then loads that category's
 * rows from SQLite into the shared items list and flags the rows that match. Rows are bound to a
 * list that ends with an "Other" footer for custom text, and tapping a row flips its isFavourite
 * flag. Save joins the checked names and the custom text into a display string, rebuilds the
 * "ids|custom" string, hands both to the OnSaveListener and dismisses.
 */
package com.mivavio.fishinmobile.dialogs.rigging;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.dialogs.LOG_INPUT_TYPE;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.ListData;
import com.mivavio.fishinmobile.utils.OnSaveListener;
import com.mivavio.fishinmobile.utils.SoftKeyBoardHideUtility;

import java.util.ArrayList;

public class RiggingDetailDialog extends Dialog {
    private LOG_INPUT_TYPE inputType;
    private TextView titleView;
    private ImageView iconView;
    private ListView listView;
    /**
     * The adapter holds this same list instance, so the checks toggled in the list are exactly
     * what the Save handler reads back.
     */
    ArrayList<ListData> items = new ArrayList<>();
    private ArrayList<Integer> selectedIds = new ArrayList<>();
    /**
     * The literal string "null" marks "no custom text" and is written back as is, so saving with
     * no custom value yields for example "3:5|null".
     */
    private String customValue = "null";
    private Context context;
    private OnSaveListener saveListener;

    public RiggingDetailDialog(Context context, LOG_INPUT_TYPE type, String rigDetail) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.inputType = type;

        // Example: "3:5|Bobber" gives selectedIds [3, 5] and customValue "Bobber". "|Bobber" skips
        // the ids because the first part is empty. "3:5" or "3:5|" splits to one part, because
        // split drops trailing empty strings, so customValue stays "null". An id that isn't an
        // integer makes Integer.parseInt throw out of the constructor.
        if (rigDetail != null && !rigDetail.equals("") && !rigDetail.equals("null")) {
            String[] rigDetailSplit = rigDetail.split("[|]");
            if (rigDetailSplit[0] != null && !rigDetailSplit[0].equals("") && !rigDetailSplit[0].equals("null")) {
                String[] selectionIds = rigDetailSplit[0].split("[:]");
                for (int i = 0; i < selectionIds.length; i++) {
                    selectedIds.add(Integer.parseInt(selectionIds[i].trim()));
                }
            }
            if (rigDetailSplit.length == 2 && rigDetailSplit[1].trim() != null && !rigDetailSplit[1].trim().equals("") && !rigDetailSplit[1].trim().equals("null")) {
                customValue = rigDetailSplit[1].trim();
            }
        }

        setContentView(R.layout.log_select_multi);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        iconView = (ImageView) findViewById(R.id.IMV_TITLE_ICON);

        titleView = (TextView) findViewById(R.id.TXV_TITLE);

        findViewById(R.id.BTN_CANCEL_DIALOG).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.BTN_SAVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: with Cork (id 2) and Foam (id 7) checked and custom text "Bobber", the
                // display value is "Cork, Foam, Bobber" and the stored value is "2:7|Bobber". With
                // nothing checked and no custom text, the display value is null and the stored
                // value is "|null".
                StringBuilder selectedItems = new StringBuilder();
                StringBuilder tableIds = new StringBuilder();

                for (int i = 0; i < items.size(); i++) {
                    ListData data = items.get(i);
                    if (data.isFavourite == 1) {
                        selectedItems.append(data.name);
                        selectedItems.append(", ");

                        tableIds.append(data.id);
                        tableIds.append(":");
                    }
                }
                // Removes the trailing ", " one character at a time. The length check keeps an
                // empty builder from being touched.
                if (selectedItems.length() > 2) {
                    selectedItems.deleteCharAt(selectedItems.length() - 1);
                    selectedItems.deleteCharAt(selectedItems.length() - 1);
                }
                // Removes the trailing ":" after the last id.
                if (tableIds.length() > 1) {
                    tableIds.deleteCharAt(tableIds.length() - 1);
                }

                // Without a listener nothing is reported, but the dialog still dismisses.
                if (saveListener != null) {
                    String selectedVal = null;
                    if (selectedItems.toString() != null && !selectedItems.toString().equals("") && !selectedItems.toString().equals("null")) {
                        selectedVal = selectedItems.toString();
                    }

                    if (customValue != null && !customValue.equals("") && !customValue.equals("null")) {
                        if (selectedVal != null && !selectedVal.equals("") && !selectedVal.equals("null")) {
                            selectedVal = selectedVal + ", " + customValue;
                        } else {
                            selectedVal = customValue;
                        }
                    }

                    saveListener.onValueSave(selectedVal, tableIds.toString() + "|" + customValue);
                }
                dismiss();
            }
        });

        listView = (ListView) findViewById(R.id.LSV_SELECT_MULTI);
        // The footer is added before any adapter is set, which older platform versions require for
        // addFooterView.
        setupCustomFooter();
        // Any other LOG_INPUT_TYPE value leaves the title, icon and rows unset.
        switch (inputType) {
            case Floats:
                titleView.setText(getContext().getString(R.string.LOG_HEADING_FLOATS));
                iconView.setImageResource(R.drawable.log_float);
                loadFloats();
                break;
            case WeightType:
                titleView.setText("Weight Type");
                iconView.setImageResource(R.drawable.log_weightsys);
                loadWeightTypes();
                break;
            case ConnectorType:
                titleView.setText("Connectors Type");
                iconView.setImageResource(R.drawable.log_connector);
                loadConnectorTypes();
                break;
        }
    }

    /**
     * Reads every row of the float table as an (id, name) pair and closes the cursor, database and
     * helper. It then marks the rows whose id was parsed from the stored string. No adapter is set
     * when the table has no rows.
     */
    private void loadFloats() {
        items.clear();
        DatabaseHelper dh = new DatabaseHelper(context);
        SQLiteDatabase sqliteDB = dh.openDatabaseInReadMode();
        String query = "SELECT * FROM tblrigmastfloat;";
        Cursor c = sqliteDB.rawQuery(query, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    ListData rDb = new ListData(c.getInt(c.getColumnIndex("MastRigFloatid")), c.getString(c
                            .getColumnIndex("MastRigFloatName")));
                    items.add(rDb);
                } while (c.moveToNext());
            }
            c.close();
        }
        sqliteDB.close();
        dh.close();

        for (int i = 0; i < items.size(); i++) {
            ListData data = items.get(i);
            if (selectedIds.contains(data.id)) {
                data.isFavourite = 1;
            }
        }

        if (items.size() > 0) {
            MultiSelectAdapter mlAdapter = new MultiSelectAdapter(items);
            listView.setAdapter(mlAdapter);
        }

    }

    /**
     * Same pattern as loadFloats, but reads the connector type table and its id and name columns.
     */
    private void loadConnectorTypes() {
        items.clear();
        DatabaseHelper dh = new DatabaseHelper(context);
        SQLiteDatabase sqliteDB = dh.openDatabaseInReadMode();
        String query = "SELECT * FROM tblrigmastconntype;";
        Cursor c = sqliteDB.rawQuery(query, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    ListData rDb = new ListData(c.getInt(c.getColumnIndex("MastRigConnTypeid")), c.getString(c
                            .getColumnIndex("MastRigConnTypeName")));
                    items.add(rDb);
                } while (c.moveToNext());
            }
            c.close();
        }
        sqliteDB.close();
        dh.close();

        for (int i = 0; i < items.size(); i++) {
            ListData data = items.get(i);
            if (selectedIds.contains(data.id)) {
                data.isFavourite = 1;
            }
        }


        if (items.size() > 0) {
            MultiSelectAdapter mlAdapter = new MultiSelectAdapter(items);
            listView.setAdapter(mlAdapter);
        }
    }


    /**
     * Same pattern as loadFloats, but reads the weight type table and its id and name columns.
     */
    private void loadWeightTypes() {
        items.clear();
        DatabaseHelper dh = new DatabaseHelper(context);
        SQLiteDatabase sqliteDB = dh.openDatabaseInReadMode();
        String query = "SELECT * FROM tblrigmastweighttype;";
        Cursor c = sqliteDB.rawQuery(query, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    ListData rDb = new ListData(c.getInt(c.getColumnIndex("MastRigWeightTypeid")), c.getString(c
                            .getColumnIndex("MastRigWeightTypeName")));
                    items.add(rDb);
                } while (c.moveToNext());
            }
            c.close();
        }
        sqliteDB.close();
        dh.close();

        for (int i = 0; i < items.size(); i++) {
            ListData data = items.get(i);
            if (selectedIds.contains(data.id)) {
                data.isFavourite = 1;
            }
        }

        if (items.size() > 0) {
            MultiSelectAdapter mlAdapter = new MultiSelectAdapter(items);
            listView.setAdapter(mlAdapter);
        }
    }

    /**
     * Draws each ListData as a name with a checkbox that mirrors isFavourite. The checkbox is
     * display only, and the row click is what changes the flag.
     */
    private class MultiSelectAdapter extends BaseAdapter {
        private ArrayList<ListData> items;
        private LayoutInflater inflater = LayoutInflater.from(context);

        public MultiSelectAdapter(ArrayList<ListData> items) {
            this.items = items;
        }

        @Override
        public ListData getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, because the adapter has no separate stable ids.
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and caches its views in a ViewHolder only when no recycled view is
            // offered. Recycled rows reuse the tag.
            if (v == null) {
                v = inflater.inflate(R.layout.log_list_item_select_multi, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) v.findViewById(R.id.txt_name);
                holder.checkBox = (CheckBox) v.findViewById(R.id.checkbox);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            ListData data = getItem(position);
            holder.nameView.setText(data.name);
            int isFavourite = data.isFavourite;
            CheckBox cb = holder.checkBox;
            if (isFavourite == 1) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }

            // Sets a new listener on each bind, replacing the old one, so a recycled row toggles
            // the item at its current position rather than the one it first showed.
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Maps 1 to 0 and any other value to 1. notifyDataSetChanged then redraws the
                    // rows so the checkbox matches.
                    getItem(position).isFavourite = getItem(position).isFavourite == 1 ? 0 : 1;
                    notifyDataSetChanged();
                }
            });
            return v;
        }

        class ViewHolder {
            TextView nameView;
            CheckBox checkBox;
        }

    }

    /**
     * Builds the "Other" footer, whose EditText keeps customValue in sync. The prefill below runs
     * before the TextWatcher is attached, so it does not trigger the watcher.
     */
    private void setupCustomFooter() {
        View view = getLayoutInflater().inflate(R.layout.custom_listview_header, null);
        listView.addFooterView(view);
        TextView headTitle = (TextView) view.findViewById(R.id.customColorTitle);
        headTitle.setText("Other");
        final EditText customValueEdit = (EditText) view.findViewById(R.id.customColorEdit);
        SoftKeyBoardHideUtility softKeyBoardHide = new SoftKeyBoardHideUtility(context);
        // Registers the keyboard-hiding helper as the click listener of the layout found by this
        // id in the dialog's content.
        LinearLayout rootCustomHeader = (LinearLayout) findViewById(R.id.CustomHeaderRootLayout);
        rootCustomHeader.setOnClickListener(softKeyBoardHide);

        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.customColorCheckbox);
        // Prefills the footer from the value parsed in the constructor and ticks its checkbox.
        if (customValue != null && !customValue.equals("") && !customValue.equals("null")) {
            checkBox.setChecked(true);
            customValueEdit.setText(customValue);
        }


        customValueEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, including text that is only spaces, becomes the custom value
                // and ticks the checkbox. Save reads only customValue, never this checkbox.
                if (s.toString() != null && !s.toString().equals("")) {
                    checkBox.setChecked(true);
                    customValue = s.toString();
                } else {
                    checkBox.setChecked(false);
                    // Cleared text means no custom value is saved
                    customValue = "null";
                }
            }
        });

    }

    /**
     * Must be set before Save is tapped for the selection to be delivered.
     */
    public void setOnSaveListener(OnSaveListener listener) {
        saveListener = listener;
    }

}
