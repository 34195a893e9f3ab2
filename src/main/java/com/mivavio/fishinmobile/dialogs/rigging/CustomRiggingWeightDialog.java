/*
 * Edits a rigging weight entry as a three-row list of weight types, weight and note, each row
 * backed by a display string and a raw string at the same index. The constructor splits the stored
 * comma-separated value into the raw strings and formats the display strings, using the unit
 * preference to choose the pound/ounce or kilogram/gram labels. Tapping a row opens a child dialog
 * for that field, and the child's save callback replaces both strings at that row and refreshes
 * the list. Save joins the non-empty display strings into a summary and the raw strings back into
 * the comma-separated form, then hands both to the listener.
 */
package com.mivavio.fishinmobile.dialogs.rigging;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.dialogs.LOG_INPUT_TYPE;
import com.mivavio.fishinmobile.dialogs.NoteDialog;
import com.mivavio.fishinmobile.utils.OnSaveListener;
import com.mivavio.fishinmobile.utils.RiggingUtils;

import java.util.ArrayList;

/**
 * Expects its owner to call setOnSaveListener before the user presses save, or the result is
 * dropped.
 */
public class CustomRiggingWeightDialog extends Dialog {

	private Context context;
	private SharedPreferences prefs;
    private OnSaveListener saveListener;
	private String measurementUnit;
    /**
     * displayValues and rawValues always hold exactly three entries, indexed 0 for weight types, 1
     * for weight and 2 for note, matching the rows of titles, hints and icons.
     */
    private ArrayList<String> titles, displayValues, rawValues;
    private ArrayList<String> hints;
    private ArrayList<Integer> icons;
    /**
     * Starts empty; the save handler appends to it rather than resetting it.
     */
    private String resultValue = "";

    private RiggingUtils riggingUtils;

    public CustomRiggingWeightDialog(Context context, String values) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.setContentView(R.layout.log_select_type);
        getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // "201" is both the default and the only value that selects the pound/ounce labels; any
        // other stored value falls through to kilograms/grams.
        measurementUnit = prefs.getString(context.getString(R.string.measurement_unit_key), "201");

        riggingUtils = new RiggingUtils(context);

        titles = new ArrayList<>();
        hints = new ArrayList<>();
        icons = new ArrayList<>();
        displayValues = new ArrayList<>();
        rawValues = new ArrayList<>();

        titles.add(getContext().getString(R.string.LOG_HEADING_WEIGHT_TYPES));
        titles.add(getContext().getString(R.string.LOG_HEADING_WEIGHT));
        titles.add(getContext().getString(R.string.LOG_HEADING_NOTE));

        icons.add(R.drawable.log_weightsys_black);
        icons.add(R.drawable.log_weight_black);
        icons.add(R.drawable.log_note_black);

        hints.add("Tap to select weight types.");
        hints.add("Tap to enter a weight.");
        hints.add("Tap to enter a note.");

        //if value is stored
        if(values != null && !values.equals("") && !values.equals("null")) {

            // A non-empty values must split into at least three fields, because temp[1] and
            // temp[2] are read without a length check; trailing empty fields are kept, so "a,b,"
            // yields three.
            String[] temp = values.split(",", 3);

            String weightParts[];

            // Both lists were just created empty, so after this block each holds exactly one entry
            // per field.
            displayValues.clear();
            rawValues.clear();

            //weight type
            if (temp[0] != null && !temp[0].equals("") && !temp[0].equals("null"))
                displayValues.add(riggingUtils.getWeightType(temp[0].split("[|]", -1)[0]));
            else
                displayValues.add("");
            // The raw field is kept exactly as stored, even when it is empty or "null", so the
            // save handler can rebuild the same comma-separated string.
            rawValues.add(temp[0]);

            //weight
            String weightDetail = "";
            // A weight field that is empty or "null" gets the "null" placeholder instead, so its
            // row shows the hint.
            if (temp[1] != null && !temp[1].equals("") && !temp[1].equals("null")) {

                // The weight field must contain a colon, because index 1 is read without a length
                // check; the -1 limit keeps a trailing empty part, so "3:" gives ["3", ""].
                weightParts = temp[1].split("[:]", -1);

                String lbs = "", oz = "";

                // Parts equal to "", "null", "0" or "0.0" are dropped. For example "3:4" becomes
                // "3 lbs, 4 oz", "0:4" becomes "4 oz" and "3:0" becomes "3 lbs".
                if (measurementUnit.equals("201")) {
                    //lbs
                    if (weightParts[0] != null && !weightParts[0].equals("") && !weightParts[0].equals("null") && !weightParts[0].equals("0") && !weightParts[0].equals("0.0"))
                        lbs = weightParts[0] + " lbs";

                    //oz
                    weightDetail = lbs;
                    if (weightParts[1] != null && !weightParts[1].equals("") && !weightParts[1].equals("null") && !weightParts[1].equals("0") && !weightParts[1].equals("0.0")) {
                        oz = " oz";
                        if (lbs != null && !lbs.equals(""))
                            weightDetail = lbs + ", " + weightParts[1] + oz;
                        else
                            weightDetail = weightParts[1] + oz;
                    }
                }
                else {
                    // Same rules with metric labels. For example "2:500" becomes "2 kg, 500 gm"
                    // and "0.0:250" becomes "250 gm".
                    String kg="",gram="";

                    //kg
                    if (weightParts[0] != null && !weightParts[0].equals("") && !weightParts[0].equals("null") && !weightParts[0].equals("0") && !weightParts[0].equals("0.0"))
                        kg = weightParts[0] + " kg";

                    //gm
                    weightDetail = kg;
                    if (weightParts[1] != null && !weightParts[1].equals("") && !weightParts[1].equals("null") && !weightParts[1].equals("0") && !weightParts[1].equals("0.0")) {
                        gram = " gm";
                        if (kg != null && !kg.equals(""))
                            weightDetail = kg + ", " + weightParts[1] + gram;
                        else
                            weightDetail = weightParts[1] + gram;
                    }
                }

                // May be an empty string when both parts were dropped; the adapter then shows the
                // hint for this row.
                displayValues.add(weightDetail);
            }
            else
                displayValues.add("null");
            rawValues.add(temp[1]);

            //note
            String note = "";
            // The note is everything after the second comma, so its own commas stay in temp[2].
            if (temp[2] != null && !temp[2].equals(""))
                note = temp[2];
            // An empty note is stored as "", which the adapter treats like "null" and replaces
            // with the hint.
            displayValues.add(note);
            rawValues.add(temp[2]);
        }
        else {
            displayValues.clear();
            rawValues.clear();

            // With no stored value, every field holds the "null" placeholder, so all three rows
            // show their hints and save skips them in the summary.
            displayValues.add("null");
            displayValues.add("null");
            displayValues.add("null");

            rawValues.add("null");
            rawValues.add("null");
            rawValues.add("null");

        }

        TextView title = (TextView) findViewById(R.id.TXV_TITLE);
        ImageView icon = (ImageView) findViewById(R.id.IMV_TITLE_ICON);

        title.setText(getContext().getString(R.string.LOG_HEADING_WEIGHT_SYSTEM));
        icon.setImageResource(R.drawable.log_weightsys);

        Button save = (Button) findViewById(R.id.BTN_SAVE_DIALOG);
        save.setVisibility(View.VISIBLE);
        Button cancel = (Button) findViewById(R.id.BTN_CANCEL_DIALOG);

        //Save selected weight sys details
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int i = 0, j = 0;
                // Non-empty values are appended with " ," and the last character is cut off. For
                // example "Split shot" and "3 lbs" give "Split shot ,3 lbs ,", which becomes
                // "Split shot ,3 lbs ".
                for (i = 0; i < displayValues.size(); i++) {
                    if(displayValues.get(i) != null && !displayValues.get(i).equals("") && !displayValues.get(i).equals("null"))
                        resultValue = resultValue.trim() + displayValues.get(i) + " ,";
                }
                if(resultValue.length() > 0)
                    resultValue = resultValue.substring(0, resultValue.length() - 1);

                String keyResultValue = "";
                // Raw values are joined with commas, including "null" placeholders. For example
                // "t|x", "2:4" and "note" give "t|x,2:4,note", which the constructor's three-way
                // split reads back into the same fields.
                for(j = 0 ; j < rawValues.size() ; j ++){
                    keyResultValue = keyResultValue + rawValues.get(j) + ",";
                }
                if(keyResultValue.length() > 0)
                    keyResultValue = keyResultValue.substring(0, keyResultValue.length() - 1);

                // The summary is passed first and the raw string second.
                if (saveListener != null)
                    saveListener.onValueSave(resultValue,keyResultValue);

                dismiss();
            }
        });

        //cancel work done in this custom dialog
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        ListView listView = (ListView) findViewById(R.id.LSV_SELECT_TYPE);

        // The adapter receives the same list objects, not copies, so edits made through the
        // adapter are what the save handler reads.
        WeightAdapter adapter = new WeightAdapter(titles, hints, displayValues, icons);
        listView.setAdapter(adapter);
    }

    public void setOnSaveListener(OnSaveListener listener) {
        saveListener = listener;
    }

    /**
     * Renders one row per title and routes a tap on each row to the editor dialog for that field.
     */
    private class WeightAdapter extends BaseAdapter {

        private ArrayList<String> titles = new ArrayList<>();
        private ArrayList<String> hints = new ArrayList<>();
        /**
         * Holds the outer displayValues list, so a replacement here also changes the summary built
         * on save.
         */
        private ArrayList<String> values = new ArrayList<>();
        private ArrayList<Integer> icons = new ArrayList<>();

        public WeightAdapter(ArrayList<String> title, ArrayList<String> hint, ArrayList<String> value, ArrayList<Integer> icon) {
            this.titles = title;
            this.hints = hint;
            this.values = value;
            this.icons = icon;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Object getItem(int position) {
            return titles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // A recycled row reuses the view lookups cached in its tag; a new row is inflated and
            // gets a fresh holder.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) CustomRiggingWeightDialog.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.rigging_item, null);

                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.TXV_TITLE);
                holder.contentView = (TextView) convertView.findViewById(R.id.TXV_CONTENT);
                holder.iconView = (ImageView) convertView.findViewById(R.id.IMV_ICON);
                holder.resetView = (ImageView) convertView.findViewById(R.id.IMV_RESET);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.IMV_ARROW);

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleView.setText(titles.get(position));
            TextView textView = (values.get(position) != null && !values.get(position).equals("") && !values.get(position).equals("null")) ? holder.contentView : holder.contentView;
            // A value that is null, "" or "null" is replaced with the row's hint text.
            textView.setText((values.get(position) != null && !values.get(position).equals("") && !values.get(position).equals("null") ? values.get(position) : hints.get(position)));
            holder.iconView.setBackgroundResource(icons.get(position));
            // Reset and arrow icons from the shared row layout are hidden in every row.
            holder.resetView.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.GONE);

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Dialog dialog = null;
                    // The captured position is the fixed row index, so each case always edits the
                    // same field and the same raw slot.
                    switch (position) {
                        case 0:
                            // The child dialog starts from the raw weight-type string, not its
                            // display label.
                            dialog = new RiggingDetailDialog(context, LOG_INPUT_TYPE.WeightType, rawValues.get(position));
                            ((RiggingDetailDialog) dialog).setOnSaveListener(new OnSaveListener() {

                                @Override
                                public void onValueSave(String... values) {

                                    // Removing and then re-adding at the same index replaces the
                                    // entry while keeping the list at three items in order.
                                    WeightAdapter.this.values.remove(position);
                                    WeightAdapter.this.values.add(position, values[0]);

                                    rawValues.remove(position);
                                    // Type and weight dialogs return the display text in values[0]
                                    // and the raw form in values[1].
                                    rawValues.add(position, values[1]);

                                    WeightAdapter.this.notifyDataSetChanged();
                                }
                            });
                            break;

                        case 1:
                            // The raw "a:b" weight string seeds the weight editor.
                            dialog = new RiggingWeightDialog(context, rawValues.get(position));
                            ((RiggingWeightDialog) dialog).setOnSaveListener(new OnSaveListener() {

                                @Override
                                public void onValueSave(String... values) {

                                    WeightAdapter.this.values.remove(position);
                                    WeightAdapter.this.values.add(position, values[0]);

                                    rawValues.remove(position);
                                    rawValues.add(position, values[1]);

                                    WeightAdapter.this.notifyDataSetChanged();
                                }
                            });
                            break;

                        case 2:
                            dialog = new NoteDialog(context, rawValues.get(position));
                            ((NoteDialog) dialog).setOnSaveListener(new OnSaveListener() {

                                @Override
                                public void onValueSave(String... values) {

                                    WeightAdapter.this.values.remove(position);
                                    WeightAdapter.this.values.add(position, values[0]);

                                    rawValues.remove(position);
                                    // The note dialog's single value serves as both the display
                                    // text and the raw text.
                                    rawValues.add(position, values[0]);

                                    WeightAdapter.this.notifyDataSetChanged();
                                }
                            });
                            break;

                        default:
                            return;
                    }
                    // Each case assigns a dialog before this line, so show is reached only for
                    // rows 0 to 2.
                    dialog.show();
                }
            });

            return convertView;
        }

        private class ViewHolder {
            TextView titleView, contentView;
            ImageView iconView, resetView, arrowView;
        }
    }
}
