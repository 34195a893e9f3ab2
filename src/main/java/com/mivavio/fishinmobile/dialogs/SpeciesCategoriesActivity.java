/*
 * Lets the user pick a fish species from a drill-down list and hands the choice back to
 * SpeciesDialog. Each level is a SpeciesListAdapter pushed onto navStack; the ListView shows the
 * top adapter, and row 0 of every level but the main menu pops back one level. Species can be
 * reached near the current location (loaded off the UI thread by SpeciesLoadTask), by region then
 * state, or by category then subcategory. On a species list a search box rebuilds that list
 * through the text watcher, and tapping a star toggles the favourite on the server through
 * FavouriteTask and mirrors it in the local database. The fields stateId, catId, subcatId and
 * nearbyMode record which path is active, and both the watcher and onResume read them to decide
 * which list to rebuild.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.AccessToken;
import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;
import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.CurrentLocation;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.GuestModeAlertMessage;
import com.mivavio.fishinmobile.utils.ListData;
import com.mivavio.fishinmobile.utils.NetworkConnection;
import com.mivavio.fishinmobile.utils.OnSaveListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Moving down a level pushes an adapter onto navStack, and each back row pops one and reattaches
 * the adapter below it, so earlier levels keep their rows and need no reload.
 */
public class SpeciesCategoriesActivity extends Activity {
    private SharedPreferences prefs;
    private LinearLayout searchLayout;
    private EditText searchBox;
    private String userId;
    private ListView listView;
    private SpeciesLoadTask loadTask;
    /**
     * Set when a keystroke arrives while a nearby load is still running. onPostExecute clears it
     * and runs one more load that reads the latest text, so several quick keystrokes lead to a
     * single rerun.
     */
    private boolean reloadPending = false;
    /**
     * Depth per path: main menu 1; nearby list 2; regions 2, states 3, state species 4;
     * subcategories 2, category species 3. The size checks in the loaders use these depths to
     * replace a refreshed species list instead of stacking a second copy.
     */
    private ArrayList<SpeciesListAdapter> navStack = new ArrayList<SpeciesListAdapter>();
    /**
     * Id of the state picked in the state list, 0 when none. While non-zero, searches and onResume
     * rebuild the state species list.
     */
    private int stateId = 0;
    /**
     * Non-zero while the near-my-location list is the active path. It is reset to 0 by the back
     * row of a species list, which stops a pending rerun.
     */
    private int nearbyMode = 0;
    /**
     * Category id picked on the main menu, 0 when none. subCatName holds that row's name for the
     * "[Return to ...]" label.
     */
    private int catId = 0;
    private String subCatName = "Main Menu";
    /**
     * Subcategory id, where 0 with a non-zero catId means the whole category ("Show all").
     */
    private int subcatId = 0;
    /**
     * Attached only while the search box is visible (showSearch / hideSearch), so typing rebuilds
     * only a species list.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            System.out.println(s.toString());
            // The state path is checked first, then the category path, then nearby. Only the
            // species list of the active path is rebuilt with the current text.
            if (stateId != 0) {
                getAllSpeciesByStateList(stateId);
            } else {
                if (subcatId != 0 || catId != 0) {
                    getAllSpeciesBySubcat(subcatId);
                } else if (nearbyMode != 0) {
                    // While a nearby load is still running, a keystroke starts no new one, so only
                    // one SpeciesLoadTask runs at a time. The load is rerun once the running one
                    // finishes.
                    if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                        nearbyMode = 1;
                        loadTask = new SpeciesLoadTask();
                        loadTask.execute();
                    } else {
                        reloadPending = true;
                    }
                }
            }

        }
    };

    /**
     * Sends an add or delete favourite request for one species. The species id comes in as
     * params[0], and the result is the raw response text, or null when no request is made.
     */
    private class FavouriteTask extends AsyncTask<String, Void, String> {
        /**
         * Parallel arrays: index 0 is the action, 1 the user id, 2 the species id. onPreExecute
         * fills 0 and 1, and doInBackground fills 2.
         */
        private String[] nameValuePairs;
        private String[] valuePairs = new String[3];
        /**
         * 1 adds the favourite and 0 removes it. The click handler sets it to the opposite of the
         * row's flag at click time.
         */
        private int action;
        private ListData data;

        public FavouriteTask(int action, ListData data) {
            this.action = action;
            this.data = data;
        }

        @Override
        protected String doInBackground(String... params) {
            // With no user id no request is sent. The null result then reaches
            // handleFavouriteResponse, which does nothing for null.
            if (userId != null) {
                valuePairs[2] = params[0];
                NetworkConnection con = new NetworkConnection(SpeciesCategoriesActivity.this);
                return con.webServiceCallURL(ConstantURL.SPECIES_FAVOURITE_URL, nameValuePairs, valuePairs, true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Skipped when the row already holds the state this request set.
            if (data.isFavourite != action)
                handleFavouriteResponse(result, data);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Example: action 1, user "42", species 17 gives action=add, IDUser=42, IDSpecies=17.
            nameValuePairs = new String[]{"action", "IDUser", "IDSpecies"};
            if (action == 1) {
                valuePairs[0] = "add";
            } else if (action == 0) {
                valuePairs[0] = "delete";
            }
            valuePairs[1] = userId;
        }

    }

    /**
     * Runs on the UI thread from onPostExecute. A JSON "success" value of "1" means the server
     * applied the change: the is_favorite column and the in-memory ListData are then flipped, and
     * the top list is redrawn so the star follows. A null result is ignored, and any other value
     * or a body that is not JSON shows an error toast.
     */
    private synchronized void handleFavouriteResponse(String result, ListData data) {
        if (result != null) {
            try {
                JSONObject json_data = new JSONObject(result);
                String response_val = json_data.getString("success");
                if (response_val.equals("1")) {
                    ContentValues contentValues = new ContentValues();
                    // Flips relative to the row's current flag, e.g. 0 becomes 1. The in-memory
                    // flag is flipped the same way afterwards, so the database and the list agree.
                    contentValues.put("is_favorite", data.isFavourite == 1 ? 0 : 1);
                    DatabaseHelper helper = new DatabaseHelper(
                            getApplicationContext());
                    helper.openDatabase();
                    helper.updateSpecies(data.id, contentValues);
                    helper.close();
                    data.isFavourite = data.isFavourite == 1 ? 0 : 1;
                    // Only the adapter on top of navStack is told to redraw.
                    navStack.get(navStack.size() - 1).notifyDataSetChanged();
                } else {
                    Toast toast = Toast.makeText(this, json_data.getString("Connection or Server error, State of species favorite not changed."), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 5, 5);
                    toast.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast toast = Toast.makeText(this, "Connection or Server error, State of species favorite not changed.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 5, 5);
                toast.show();
            }
        }
    }

    /**
     * Builds the root level from two fixed rows, one row per category from the database and a
     * closing "Custom Species" row, then pushes it as the bottom of navStack. Example: with
     * categories A and B the rows are Near My Location, Select by Region, A, B, Custom Species at
     * positions 0 to 4.
     */
    private void loadMainMenu() {
        ArrayList<ListData> listData = new ArrayList<ListData>();
        listData.add(new ListData(0, "Near My Location"));
        listData.add(new ListData(0, "Select by Region"));
        DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
        helper.openDatabase();
        Cursor cursor = helper.getAllSpeciesCat();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    listData.add(new ListData(cursor.getInt(cursor
                            .getColumnIndex("IDFishCategory")), cursor
                            .getString(cursor
                            .getColumnIndex("FishCategory"))));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        helper.close();
        listData.add(new ListData(0, "Custom Species"));

        if (listData.size() > 0) {
            listView.setAdapter(null);
            SpeciesListAdapter adapter = new SpeciesListAdapter(
                    listData, LOG_INPUT_TYPE.Main_Menu);
            navStack.add(adapter);
            listView.setAdapter(adapter);
        }
    }

    /**
     * The watcher is removed before the text is cleared, so clearing does not trigger a reload.
     */
    private void hideSearch() {
        searchBox.removeTextChangedListener(textWatcher);
        searchBox.setText("");
        searchLayout.setVisibility(View.GONE);
    }

    /**
     * The text is cleared before the watcher is attached, for the same reason.
     */
    private void showSearch() {
        searchLayout.setVisibility(View.VISIBLE);
        searchBox.setText("");
        searchBox.addTextChangedListener(textWatcher);
    }

    /**
     * Loads species for the state from CurrentLocation. The database is opened in onPreExecute,
     * queried in doInBackground and closed in onPostExecute, so each instance releases it only
     * when it runs to completion.
     */
    private class SpeciesLoadTask extends
            AsyncTask<Void, Void, ArrayList<ListData>> {

        private DatabaseHelper helper;
        private SQLiteDatabase database;
        private Cursor cursor;
        private String stateName = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            helper = new DatabaseHelper(SpeciesCategoriesActivity.this);
            database = helper.openDatabaseInReadMode();
            // The state name is read on the UI thread before the background query that embeds it.
            stateName = CurrentLocation.getCurrentStateName();
        }

        @Override
        protected ArrayList<ListData> doInBackground(Void... params) {
            ArrayList<ListData> data = new ArrayList<ListData>();
            String query = null;
            String keyword = searchBox.getText().toString().trim();
            if (keyword == null || keyword.trim().equals("")) {
                // Single quotes are doubled to form a valid SQL string literal, e.g. a state named
                // O'Neil becomes 'O''Neil'.
                query = "SELECT IDFishSpecies,SpeciesName,is_favorite FROM Species WHERE IDFishSpecies IN (SELECT IDFishSpecies FROM tblfishspeciesbystate WHERE IDState IN (SELECT IDState FROM States WHERE StateName='" + stateName.replace("'", "''") + "')) ORDER BY SpeciesName";
                cursor = database.rawQuery(query, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            data.add(new ListData(cursor.getInt(cursor.getColumnIndex("IDFishSpecies")), cursor.getString(cursor.getColumnIndex("SpeciesName")), cursor.getInt(cursor.getColumnIndex("is_favorite"))));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } else {
                // The LEFT JOIN keeps species with no alternative names, so a keyword can match
                // either the species name or any alternative name. A species with several matching
                // alternative names yields one row per match.
                query = "SELECT alt.AlternativeName, fish.SpeciesName, fish.IDFishSpecies, fish.is_favorite FROM Species fish LEFT JOIN tblAltNames alt ON fish.IDFishSpecies=alt.IDFish WHERE (alt.AlternativeName LIKE '%" + keyword.replace("'", "''") + "%' OR fish.SpeciesName LIKE '%" + keyword.replace("'", "''") + "%') AND (IDFishSpecies IN (SELECT IDFishSpecies FROM tblfishspeciesbystate WHERE IDState IN (SELECT IDState FROM States WHERE StateName='" + stateName.replace("'", "''") + "'))) ORDER BY fish.SpeciesName";
                cursor = database.rawQuery(query, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            data.add(new ListData(cursor.getInt(cursor.getColumnIndex("IDFishSpecies")), cursor.getString(cursor.getColumnIndex("SpeciesName")), cursor.getInt(cursor.getColumnIndex("is_favorite")), cursor.getString(cursor.getColumnIndex("AlternativeName")), 1));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                // The HashSet drops duplicates as defined by ListData's equals and hashCode.
                // Because the set loses the SQL order, the list is then re-sorted by ListData's
                // natural order.
                HashSet<ListData> hs = new HashSet<ListData>(data);
                data.clear();
                data.addAll(hs);
                Collections.sort(data);
            }
            // The return row is inserted after sorting so it stays at position 0, where the
            // adapter treats it as the back row.
            data.add(0, new ListData(0, getString(R.string.RETURN_TO)));
            return data;
        }

        @Override
        protected void onPostExecute(ArrayList<ListData> result) {
            super.onPostExecute(result);
            database.close();
            helper.close();
            if (result.size() > 0) {
                listView.setAdapter(null);
                SpeciesListAdapter adapter = new SpeciesListAdapter(
                        result, LOG_INPUT_TYPE.State_Species_List);

                // Size 2 means a nearby list already sits on the main menu, so a search result
                // replaces it rather than adding a level.
                if (navStack.size() == 2) {
                    navStack.remove(navStack.size()-1);
                }
                navStack.add(adapter);
                listView.setAdapter(adapter);
            } else {
                hideSearch();
            }
            if (reloadPending) {
                reloadPending = false;
                // Skips the rerun if the user left the nearby list while the load ran.
                if (nearbyMode != 0) {
                    loadTask = new SpeciesLoadTask();
                    loadTask.execute();
                }
            }
        }

    }

    /**
     * Regions level: row 0 goes back, then one row per region. It is pushed at depth 2.
     */
    protected void getAllRegionList() {
        ArrayList<ListData> data = new ArrayList<ListData>();
        data.add(new ListData(0, getString(R.string.RETURN_TO)));
        DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
        helper.openDatabase();
        Cursor regionDetails = helper.getAllRegions();
        if (regionDetails != null) {
            if (regionDetails.moveToFirst()) {
                do {
                    data.add(new ListData(regionDetails
                            .getInt(regionDetails
                                    .getColumnIndex("IDRegion")), regionDetails
                            .getString(regionDetails
                                    .getColumnIndex("RegionName"))));
                } while (regionDetails.moveToNext());
            }
            regionDetails.close();
        }
        helper.close();

        if (data.size() > 0) {
            listView.setAdapter(null);
            SpeciesListAdapter adapter = new SpeciesListAdapter(
                    data, LOG_INPUT_TYPE.Region_List);
            navStack.add(adapter);
            listView.setAdapter(adapter);
        }
    }

    /**
     * All species of catId, used for the "Show all" row. The return row is labelled with the
     * category name, and the list is pushed without a size check.
     */
    protected void getAllSpeciesByCat() {
        ArrayList<ListData> data = new ArrayList<ListData>();
        data.add(new ListData(0, "[Return to " + subCatName + "]"));
        DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
        helper.openDatabase();
        Cursor stateDetails = helper.getAllSpeciesByCat(catId);
        if (stateDetails != null) {
            if (stateDetails.moveToFirst()) {
                do {
                    data.add(new ListData(stateDetails.getInt(stateDetails.getColumnIndex("IDFishSpecies")), stateDetails.getString(stateDetails.getColumnIndex("SpeciesName")), stateDetails.getInt(stateDetails.getColumnIndex("is_favorite"))));
                } while (stateDetails.moveToNext());
            }
            stateDetails.close();
        }
        helper.close();

        if (data.size() > 0) {
            listView.setAdapter(null);
            SpeciesListAdapter adapter = new SpeciesListAdapter(
                    data, LOG_INPUT_TYPE.Subcat_Species_List);
            navStack.add(adapter);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Rebuilds the species list for one state: the full list when the search text is blank,
     * otherwise the keyword matches, deduplicated and sorted as in SpeciesLoadTask.
     */
    protected void getAllSpeciesByStateList(int stateId) {
        ArrayList<ListData> data = new ArrayList<ListData>();
        DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
        helper.openDatabase();
        String keyword = searchBox.getText().toString().trim();
        if (keyword == null || keyword.trim().equals("")) {
            Cursor cursor = helper.getAllSpeciesByState(stateId);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        data.add(new ListData(cursor.getInt(cursor.getColumnIndex("IDFishSpecies")), cursor.getString(cursor.getColumnIndex("SpeciesName")), cursor.getInt(cursor.getColumnIndex("is_favorite"))));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } else {
            Cursor cursor = helper.getAllSpeciesByState(stateId, keyword);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        data.add(new ListData(cursor.getInt(cursor.getColumnIndex("IDFishSpecies")), cursor.getString(cursor.getColumnIndex("SpeciesName")), cursor.getInt(cursor.getColumnIndex("is_favorite")), cursor.getString(cursor.getColumnIndex("AlternativeName")), 1));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            HashSet<ListData> hs = new HashSet<ListData>(data);
            data.clear();
            data.addAll(hs);
            Collections.sort(data);
        }
        // Added after sorting so the back row stays at position 0.
        data.add(0, new ListData(0, "[Return to States]"));
        helper.close();

        if (data.size() > 0) {
            listView.setAdapter(null);
            SpeciesListAdapter adapter = new SpeciesListAdapter(
                    data, LOG_INPUT_TYPE.State_Species_List);

            // Depth 4 means a state species list is already on top, so the refreshed one replaces
            // it.
            if (navStack.size() == 4) {
                navStack.remove(navStack.size()-1);
            }
            navStack.add(adapter);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Rebuilds the category species list with the same search and dedup steps. A subcatId of 0
     * lists the whole category in catId.
     */
    protected void getAllSpeciesBySubcat(int subcatId) {
        ArrayList<ListData> data = new ArrayList<ListData>();
        DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
        helper.openDatabase();
        String keyword = searchBox.getText().toString().trim();
        if (keyword == null || keyword.trim().equals("")) {
            Cursor cursor;
            // 0 is the "Show all" case, so the whole category is loaded.
            if(subcatId == 0)
                cursor = helper.getAllSpeciesByCat(catId);
            else
                cursor = helper.getAllSpeciesBySubCat(subcatId);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        data.add(new ListData(cursor.getInt(cursor.getColumnIndex("IDFishSpecies")), cursor.getString(cursor.getColumnIndex("SpeciesName")), cursor.getInt(cursor.getColumnIndex("is_favorite"))));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } else {
            // Both ids are passed so the keyword query can narrow by subcategory or, when subcatId
            // is 0, by category.
            Cursor cursor = helper.getAllSpeciesBySubCat(subcatId, catId, keyword);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        data.add(new ListData(cursor.getInt(cursor.getColumnIndex("IDFishSpecies")), cursor.getString(cursor.getColumnIndex("SpeciesName")), cursor.getInt(cursor.getColumnIndex("is_favorite")), cursor.getString(cursor.getColumnIndex("AlternativeName")), 1));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            HashSet<ListData> hs = new HashSet<ListData>(data);
            data.clear();
            data.addAll(hs);
            Collections.sort(data);
        }
        data.add(0, new ListData(0, "[Return to " + subCatName + "]"));
        helper.close();

        if (data.size() > 0) {
            listView.setAdapter(null);
            SpeciesListAdapter adapter = new SpeciesListAdapter(
                    data, LOG_INPUT_TYPE.Subcat_Species_List);

            // Depth 3 means a category species list is already on top, so it is replaced.
            if (navStack.size() == 3) {
                navStack.remove(navStack.size()-1);
            }
            navStack.add(adapter);
            listView.setAdapter(adapter);
        }
    }

    /**
     * States of one region, with a back row at position 0. It is pushed at depth 3.
     */
    protected void getAllStateList(int regionId) {
        ArrayList<ListData> data = new ArrayList<ListData>();
        data.add(new ListData(0, "[Return to Regions]"));
        DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
        helper.openDatabase();
        Cursor stateDetails = helper.getAllStates(regionId);
        if (stateDetails != null) {
            if (stateDetails.moveToFirst()) {
                do {
                    data.add(new ListData(stateDetails
                            .getInt(stateDetails.getColumnIndex("IDState")), stateDetails
                            .getString(stateDetails
                                    .getColumnIndex("StateName"))));
                } while (stateDetails.moveToNext());
            }
            stateDetails.close();
        }
        helper.close();

        if (data.size() > 0) {

            listView.setAdapter(null);
            SpeciesListAdapter adapter = new SpeciesListAdapter(
                    data, LOG_INPUT_TYPE.State_List);

            navStack.add(adapter);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Subcategory level: row 0 goes back, row 1 is "Show all", and subcategories follow. The click
     * handler relies on these two fixed positions.
     */
    protected void getAllSubCat(int catId) {
        ArrayList<ListData> data = new ArrayList<ListData>();
        data.add(new ListData(0, getString(R.string.RETURN_TO)));
        data.add(new ListData(0, "Show all"));
        DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
        helper.openDatabase();
        Cursor cursor = helper.getAllSpeciesSubCat(catId);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    data.add(new ListData(cursor.getInt(cursor.getColumnIndex("fishsubcatid")), cursor.getString(cursor
                            .getColumnIndex("fishsubcat"))));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        helper.close();

        if (data.size() > 0) {
            listView.setAdapter(null);
            SpeciesListAdapter adapter = new SpeciesListAdapter(
                    data, LOG_INPUT_TYPE.Subcat_List);
            navStack.add(adapter);
            listView.setAdapter(adapter);
        }
    }

    /**
     * One navigation level. displayMode picks both how each row looks and what a tap on it does.
     */
    private class SpeciesListAdapter extends BaseAdapter {
        private ArrayList<ListData> items;
        private LOG_INPUT_TYPE displayMode = LOG_INPUT_TYPE.Main_Menu;

        private LayoutInflater inflater;

        public SpeciesListAdapter(ArrayList<ListData> items,
                LOG_INPUT_TYPE displayMode) {
            this.items = items;
            inflater = LayoutInflater.from(SpeciesCategoriesActivity.this);
            this.displayMode = displayMode;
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

            // The row position serves as its id.
            return position;
        }

        /**
         * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView nameView;
            ImageView iconView;
            ImageView arrowView;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.log_list_item,
                        null);

                holder = new ViewHolder();
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.txt_name);
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.img_icon);
                holder.arrowView = (ImageView) convertView
                        .findViewById(R.id.img_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ListData listData = getItem(position);

            holder.nameView.setText(listData.name);
            // Row 0 is bold with no arrow. It shows a location icon on the main menu (the nearby
            // row) and a back arrow on every other level.
            if (position == 0) {
                holder.nameView.setTypeface(null, Typeface.BOLD);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView
                        .setImageResource(displayMode == LOG_INPUT_TYPE.Main_Menu ? R.drawable.location
                                : R.drawable.arrow_back);

                holder.arrowView.setVisibility(View.INVISIBLE);
            } else if (position == 1 && displayMode == LOG_INPUT_TYPE.Subcat_List) {
                holder.nameView.setTypeface(null, Typeface.BOLD);
                holder.iconView.setVisibility(View.GONE);
                holder.arrowView.setVisibility(View.VISIBLE);
            } else {
                holder.nameView.setTypeface(null, Typeface.NORMAL);
                // Species rows show a star whose image follows the favourite flag. Other rows show
                // the onward arrow instead.
                if (displayMode == LOG_INPUT_TYPE.State_Species_List || displayMode == LOG_INPUT_TYPE.Subcat_Species_List) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView
                            .setImageResource(listData.isFavourite == 1 ? R.drawable.fav_item_on
                                    : R.drawable.fav_item_off);
                    holder.arrowView.setVisibility(View.INVISIBLE);
                } else {
                    holder.iconView.setVisibility(View.GONE);
                    holder.arrowView.setVisibility(View.VISIBLE);
                }
            }
            // Listeners are set or cleared on every bind because a recycled view keeps whatever
            // listener its last row had.
            if ((displayMode == LOG_INPUT_TYPE.State_Species_List || displayMode == LOG_INPUT_TYPE.Subcat_Species_List) && position != 0) {
                holder.iconView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // An empty access token is treated as guest mode, and a login prompt is
                        // shown instead of a request.
                        if (AccessToken.getInstance(
                                       SpeciesCategoriesActivity.this).getAccessToken()
                                .equals("")) {
                            GuestModeAlertMessage guestMode = new GuestModeAlertMessage(
                                   SpeciesCategoriesActivity.this);
                            guestMode.cannotDoNeedsLogin();
                        } else {
                            if (NetworkConnection
                                    .checkInternetConnection(SpeciesCategoriesActivity.this)) {
                                ListData data = getItem(position);
                                // The request asks for the opposite of the current flag, e.g. a
                                // row with flag 1 sends action 0 (delete).
                                int action = data.isFavourite == 1 ? 0
                                        : 1;

                                int speciesId = data.id;
                                new FavouriteTask(action, data)
                                        .execute(new String[]{String.valueOf(speciesId)});
                            } else {
                                Toast toast = Toast
                                        .makeText(
                                               SpeciesCategoriesActivity.this,
                                                getString(R.string.INTERNET_CONNECTION),
                                                Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 5, 5);
                                toast.show();
                            }
                        }
                    }
                });
            } else {
                // Cleared so a recycled view reused for a non-species row or a back row does not
                // keep a favourite listener.
                holder.iconView.setOnClickListener(null);
                holder.iconView.setClickable(false);
            }
            // The final position captured here identifies the tapped row. Each case either
            // descends a level, pops with row 0, or returns a species.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (displayMode) {
                    case Main_Menu:

                        // A tap on the nearby row while a load is running is ignored, so at most
                        // one SpeciesLoadTask is started from here.
                        if (position == 0) {
                            if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                                return;
                            }
                            nearbyMode = 1;
                            loadTask = new SpeciesLoadTask();
                            loadTask.execute();
                        } else if (position == 1) {
                            getAllRegionList();
                            return;
                        } else if (position == 4) {
                            CustomSpeciesNameDialog dialog = new CustomSpeciesNameDialog(SpeciesCategoriesActivity.this, "");
                            dialog.setOnSaveListener(new OnSaveListener() {

                                @Override
                                public void onValueSave(String... values) {
                                    // A custom name is passed with empty id and favourite values,
                                    // then SpeciesDialog is closed.
                                    if (SpeciesDialog.onSaveListener != null)
                                        SpeciesDialog.onSaveListener.onValueSave(values[0], "", "");
                                    SpeciesDialog.species.dismiss();
                                }
                            });
                            dialog.show();
                            return;
                        } else {
                            // Any other position is treated as a category: its id and name are
                            // kept for later levels, then its subcategories are loaded.
                            catId = getItem(position).id;
                            subCatName = getItem(position).name;
                            getAllSubCat(catId);
                            return;
                        }
                        // Reached only from the nearby branch, since every other branch returns
                        // first.
                        showSearch();
                        break;
                    case Region_List:
                        if (position == 0) {
                            navStack.remove(navStack.size() - 1);
                            listView.setAdapter(navStack.get(navStack.size() - 1));
                            return;
                        }
                        getAllStateList(getItem(position).id);
                        break;
                    case State_List:
                        // Leaving the state list clears stateId, so searches and onResume no
                        // longer use the state path.
                        if (position == 0) {
                            navStack.remove(navStack.size() - 1);
                            listView.setAdapter(navStack.get(navStack.size() - 1));
                            stateId = 0;
                            return;
                        }
                        // stateId is set before the load because the watcher and onResume read it
                        // for later rebuilds.
                        stateId = getItem(position).id;
                        getAllSpeciesByStateList(getItem(position).id);
                        showSearch();
                        break;
                    case State_Species_List:
                        // This back row serves both the nearby list and a state species list. It
                        // ends nearby mode and hides search, while stateId stays set until the
                        // state list's own back row.
                        if (position == 0) {
                            navStack.remove(navStack.size() - 1);
                            listView.setAdapter(navStack.get(navStack.size() - 1));
                            nearbyMode =0;
                            hideSearch();
                            return;
                        }
                        // The selection goes back to SpeciesDialog as name (without the matched
                        // alternative name), id and favourite flag, all as strings, and that
                        // dialog is then closed.
                        if (SpeciesDialog.onSaveListener != null)
                            SpeciesDialog.onSaveListener.onValueSave(getItem(position).name.split("\n")[0], String.valueOf(getItem(position).id), String.valueOf(getItem(position).isFavourite));
                        // SpeciesDialog.species is dismissed without a null check, so that dialog
                        // must be set whenever this activity shows species.
                        SpeciesDialog.species.dismiss();
                        hideSearch();
                        break;
                    case Subcat_List:
                        // Leaving the subcategory level clears both category ids.
                        if (position == 0) {
                            navStack.remove(navStack.size() - 1);
                            listView.setAdapter(navStack.get(navStack.size() - 1));
                            catId = 0;
                            subcatId = 0;
                            return;
                        }
                        if (position == 1) {
                            // subcatId 0 marks "Show all", so later searches and onResume reload
                            // the whole category.
                            subcatId = 0;
                            getAllSpeciesByCat();
                            showSearch();
                            break;
                        }
                        // subcatId is set before the load so later searches and onResume rebuild
                        // this subcategory.
                        subcatId = getItem(position).id;
                        getAllSpeciesBySubcat(getItem(position).id);
                        showSearch();
                        break;
                    case Subcat_Species_List:
                        if (position == 0) {
                            navStack.remove(navStack.size() - 1);
                            listView.setAdapter(navStack.get(navStack.size() - 1));
                            hideSearch();
                            return;
                        }
                        if (SpeciesDialog.onSaveListener != null)
                            SpeciesDialog.onSaveListener.onValueSave(getItem(position).name.split("\n")[0], String.valueOf(getItem(position).id), String.valueOf(getItem(position).isFavourite));
                        SpeciesDialog.species.dismiss();
                        hideSearch();
                        break;
                    default:
                        break;
                    }
                }
            });
            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_category_list);
        prefs = getSharedPreferences("login_prefs", Context.MODE_PRIVATE);
        // Defaults to an empty string when no user id is stored, so userId is not null after this
        // line.
        userId = prefs.getString("userId_key", "");
        listView = (ListView) findViewById(R.id.log_list);
        searchLayout = (LinearLayout) findViewById(R.id.searchView);
        // The search field is built in code and placed in searchLayout, which starts hidden or
        // shown as the layout defines until showSearch or hideSearch runs.
        searchBox = new EditText(this);
        searchBox.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        searchBox.setHint("Search");
        searchLayout.addView(searchBox);
        loadMainMenu();
        AppUsagePingingSystem sys = new AppUsagePingingSystem(this);
        sys.execute("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the species list in view so favourite changes made elsewhere show up. The top
        // entry is popped first so the reload replaces it, and the size check keeps the main menu
        // at the bottom of the stack. A menu level on top stays as the user left it.
        SpeciesListAdapter top = navStack.get(navStack.size() - 1);
        if (top.displayMode != LOG_INPUT_TYPE.State_Species_List && top.displayMode != LOG_INPUT_TYPE.Subcat_Species_List)
            return;
        // State path: the top species list is replaced by a fresh state query.
        if (stateId != 0) {
            if (navStack.size() > 1)
                navStack.remove(navStack.size() - 1);
            getAllSpeciesByStateList(stateId);
        }
        // Whole-category path: getAllSpeciesBySubcat with subcatId 0 reloads every species in
        // catId.
        if (catId != 0 && subcatId == 0) {
            if (navStack.size() > 1)
                navStack.remove(navStack.size() - 1);
            getAllSpeciesBySubcat(subcatId);
        }
        if (subcatId != 0) {
            if (navStack.size() > 1)
                navStack.remove(navStack.size() - 1);
            getAllSpeciesBySubcat(subcatId);
        }
        if (nearbyMode != 0) {
            // Reloads only when no nearby load is running. Otherwise the running load's result
            // stands as the fresh list.
            if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                if (navStack.size() > 1) {
                    navStack.remove(navStack.size() - 1);
                }
                loadTask = new SpeciesLoadTask();
                loadTask.execute();
            }
        }
        // When other levels are stacked, the bottom main-menu adapter is also told to redraw.
        if (navStack.size() > 1)
            navStack.get(0).notifyDataSetChanged();
    }

}
