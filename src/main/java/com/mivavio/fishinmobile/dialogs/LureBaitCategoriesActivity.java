/*
 * Shows a drill-down picker for lures and baits: a main menu of lure categories, then
 * subcategories, then lures in a subcategory, plus a separate list of the user's custom lures.
 * Each list is read from the local database by a load method, wrapped in a new adapter, pushed
 * onto adapterStack and shown; the "Return" row pops the stack and re-shows the adapter below.
 * Tapping a lure passes its name, id and a standard/custom flag to LureBaitDialog.onSaveListener
 * and closes that dialog. Favourite toggles and custom-lure deletes call a web service first and
 * only change the local database and the row after the reply reports success.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.fishinmobile.LogFishActivity;
import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.AccessToken;
import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;
import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.GuestModeAlertMessage;
import com.mivavio.fishinmobile.utils.ListData;
import com.mivavio.fishinmobile.utils.NetworkConnection;
import com.mivavio.fishinmobile.utils.OnSaveListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LureBaitCategoriesActivity extends Activity {

    /**
     * Navigation stack of the adapters shown so far; the last entry is the one on screen. Loads
     * push, "Return" rows pop, so the category menu pushed in onCreate stays at index 0.
     */
    private ArrayList<BaseAdapter> adapterStack = new ArrayList<>();
    /**
     * Id of the subcategory whose lure list is open, or -1 when no lure list is open; onResume
     * uses it to rebuild that list.
     */
    private int selectedSubCatId = -1;
    /**
     * Name of the last main-menu category opened, used in the "[Return to ...]" header of the lure
     * list; stays "Main Menu" until a category is tapped.
     */
    private String currentCategoryName = "Main Menu";
    private String userId;
    private SharedPreferences loginPrefs;

    private ListView listView;
    private AddCustomLureBaitDialog addLureBaitDialog;

    /**
     * Builds the custom-lure list: row 0 returns to the previous list, row 1 opens the add dialog,
     * and the user's custom lures from the database follow from row 2 on. LureBaitListAdapter
     * depends on this row layout, since it treats positions 0 and 1 as fixed rows in
     * Custom_Lures_List mode.
     */
    private void loadCustomLures() {
        ArrayList<ListData> data = new ArrayList<>();

        data.add(new ListData(0, getString(R.string.RETURN_TO)));
        data.add(new ListData(0, "Add Custom Lure/Bait"));

        DatabaseHelper dataSource = new DatabaseHelper(getApplicationContext());
        dataSource.openDatabase();

        // Only rows for the logged-in user are requested, by passing userId.
        Cursor mCursor = dataSource.getAllCustomLure(0, this.userId);

        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                do {
                    // Column values are looked up by name on each row, so the query must return
                    // CLurename, CusLureId and is_favorite.
                    String catName = mCursor.getString(mCursor.getColumnIndex("CLurename"));
                    data.add(new ListData(
                            mCursor.getInt(mCursor.getColumnIndex("CusLureId")),
                            catName,
                            mCursor.getInt(mCursor.getColumnIndex("is_favorite"))));

                } while (mCursor.moveToNext());
            }
            mCursor.close();
        }
        dataSource.close();

        if (data.size() > 0) {
            // The old adapter is detached before the new one is pushed and set; the old one stays
            // on adapterStack so "Return" can restore it.
            listView.setAdapter(null);
            BaseAdapter adapter = new LureBaitListAdapter(data, LOG_INPUT_TYPE.Custom_Lures_List);
            adapterStack.add(adapter);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Adapter for the two lure lists (subcategory lures and custom lures). listType decides which
     * fixed rows exist, whether delete is shown, and which web service and table a favourite
     * toggle uses.
     */
    private class LureBaitListAdapter extends BaseAdapter {

        private LOG_INPUT_TYPE listType = LOG_INPUT_TYPE.Main_Menu;

        private LayoutInflater inflater = null;
        private ArrayList<ListData> items;

        public LureBaitListAdapter(ArrayList<ListData> items, LOG_INPUT_TYPE listType) {
            this.inflater = LayoutInflater.from(LureBaitCategoriesActivity.this);
            this.items = items;
            this.listType = listType;
        }

        @Override
        public ListData getItem(int position) {
            return items.get(position);
        }

        public void removeItem(int index) {
            items.remove(index);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Gives the inner listeners and tasks the enclosing activity as a Context.
         */
        LureBaitCategoriesActivity getActivity() {
            return LureBaitCategoriesActivity.this;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            // If convertView is null, the view will get
            // Inflated using inflater
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lurebait_list_item, null);

                holder = new LureBaitViewHolder();

                holder.textView = (TextView) convertView.findViewById(R.id.TXV_TEXT);
                holder.favIcon = (ImageView) convertView.findViewById(R.id.IMB_FAVORITE);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.IMB_DELETE);
                holder.editIcon = (ImageView) convertView.findViewById(R.id.IMB_EDIT);
                convertView.setTag(holder);
            } else {
                holder = (LureBaitViewHolder) convertView.getTag();
            }
            ListData data = this.getItem(position);
            holder.textView.setText(data.name);
            // Row 0 is always the back row: an arrow icon that cannot be clicked, with no edit or
            // delete.
            if (position == 0) {
                holder.textView.setTypeface(null, Typeface.BOLD);
                holder.favIcon.setVisibility(View.VISIBLE);
                holder.favIcon.setImageResource(R.drawable.arrow_back);

                holder.favIcon.setEnabled(false);
                holder.deleteIcon.setVisibility(View.GONE);
                holder.editIcon.setVisibility(View.INVISIBLE);
            } else if (position == 1 && listType == LOG_INPUT_TYPE.Custom_Lures_List) {
                holder.textView.setTypeface(null, Typeface.NORMAL);
                holder.favIcon.setVisibility(View.VISIBLE);
                holder.favIcon.setImageResource(R.drawable.log_additem_icon);

                holder.favIcon.setEnabled(false);
                holder.deleteIcon.setVisibility(View.GONE);
                holder.editIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.textView.setTypeface(null, Typeface.NORMAL);
                holder.favIcon.setEnabled(true);
                if (data.isFavourite == 1)
                    holder.favIcon.setImageResource(R.drawable.fav_item_on);
                else
                    holder.favIcon.setImageResource(R.drawable.fav_item_off);

                if (listType == LOG_INPUT_TYPE.Custom_Lures_List) {
                    holder.deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteIcon.setVisibility(View.INVISIBLE);
                }
                holder.editIcon.setVisibility(View.VISIBLE);
            }

            holder.favIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // An empty access token means a guest session; guests are shown the
                    // login-required message instead of toggling.
                    if (AccessToken.getInstance(getActivity()).getAccessToken().equals("")) {
                        new GuestModeAlertMessage(getActivity()).cannotDoNeedsLogin();
                        return;
                    }

                    boolean result = NetworkConnection.checkInternetConnection(getActivity());

                    if (result) {
                        ListData data = getItem(position);
                        // The requested action is the opposite of the current flag: a row with
                        // isFavourite 1 sends action 0, which FavouriteToggleTask turns into
                        // "delete", and a row with 0 sends 1, which becomes "add".
                        int action = (data.isFavourite == 1 ? 0 : 1);
                        int lurebaitID = data.id;

                        new FavouriteToggleTask(action, position).execute(String.valueOf(lurebaitID));
                    } else {
                        Toast toast = Toast.makeText(getActivity(),
                                getString(R.string.INTERNET_CONNECTION), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 5, 5);
                        toast.show();
                    }
                }
            });

            holder.editIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (AccessToken.getInstance(getActivity()).getAccessToken().equals("")) {
                        new GuestModeAlertMessage(getActivity()).cannotDoNeedsLogin();
                        return;
                    }

                    // The row's current favourite flag is stored in the static field before the
                    // edit dialog is built.
                    LureBaitCategoriesActivity.favourite = getItem(position).isFavourite;

                    if (listType == LOG_INPUT_TYPE.SubCat_Lures_List) {

                        addLureBaitDialog = new AddCustomLureBaitDialog(getActivity(), getItem(position).id,
                                LOG_INPUT_TYPE.StandardLure);

                        addLureBaitDialog.setOnSaveListener(new OnSaveListener() {

                            @Override
                            public void onValueSave(String... params) {
                                // After a standard lure is saved, the lure list is popped,
                                // selectedSubCatId is cleared so onResume will not rebuild it, and
                                // the custom-lure list is pushed in its place.
                                adapterStack.remove(adapterStack.size() - 1);
                                selectedSubCatId = -1;
                                loadCustomLures();
                            }
                        });

                        addLureBaitDialog.show();

                    } else if (listType == LOG_INPUT_TYPE.Custom_Lures_List) {

                        addLureBaitDialog = new AddCustomLureBaitDialog(getActivity(), getItem(position).id,
                                LOG_INPUT_TYPE.CustomLure);

                        addLureBaitDialog.setOnSaveListener(new OnSaveListener() {

                            @Override
                            public void onValueSave(String... params) {
                                // Pops the current custom list and reloads it so the edited entry
                                // is read fresh from the database without stacking a duplicate
                                // list.
                                adapterStack.remove(adapterStack.size() - 1);
                                loadCustomLures();
                            }
                        });

                        addLureBaitDialog.show();
                    }
                }
            });

            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDeleteConfirm(position);
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Behaviour of a row tap depends on the list mode; both lure modes pop the
                    // stack on row 0.
                    switch (listType) {
                        case SubCat_Lures_List:
                            if (position == 0) {
                                adapterStack.remove(adapterStack.size() - 1);
                                listView.setAdapter(adapterStack.get(adapterStack.size() - 1));
                                // Back at the subcategories, so onResume will not rebuild a lure
                                // list.
                                selectedSubCatId = -1;
                            } else {
                                // Picking a standard lure reports name, id and "0" to the lure
                                // dialog's listener, then closes that dialog; custom lures below
                                // send "1" instead.
                                if (LureBaitDialog.onSaveListener != null) {
                                    LureBaitDialog.onSaveListener.onValueSave(getItem(position).name,
                                            String.valueOf(getItem(position).id),
                                            "0");
                                }
                                if (LureBaitDialog.lureBait != null && LureBaitDialog.lureBait.isShowing())
                                    LureBaitDialog.lureBait.dismiss();
                            }
                            break;
                        case Custom_Lures_List:
                            if (position == 0) {
                                adapterStack.remove(adapterStack.size() - 1);
                                listView.setAdapter(adapterStack.get(adapterStack.size() - 1));
                            } else if (position == 1) {
                                // A new custom lure starts unfavoured, so the static flag is reset
                                // to 0 and the dialog is opened with id 0.
                                favourite = 0;
                                addLureBaitDialog = new AddCustomLureBaitDialog(getActivity(), 0, LOG_INPUT_TYPE.CustomLure);

                                addLureBaitDialog.setOnSaveListener(new OnSaveListener() {

                                    @Override
                                    public void onValueSave(String... params) {

                                        adapterStack.remove(adapterStack.size() - 1);
                                        loadCustomLures();
                                    }
                                });

                                addLureBaitDialog.show();
                            } else {
                                if (LureBaitDialog.onSaveListener != null) {
                                    LureBaitDialog.onSaveListener.onValueSave(getItem(position).name,
                                            String.valueOf(getItem(position).id),
                                            "1");
                                }
                                if (LureBaitDialog.lureBait != null && LureBaitDialog.lureBait.isShowing())
                                    LureBaitDialog.lureBait.dismiss();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });

            return convertView;
        }

        /**
         * Scratch reference reused by getView for the row it is binding; it holds no state between
         * calls.
         */
        LureBaitViewHolder holder;

        class LureBaitViewHolder {
            TextView textView;
            ImageView favIcon;
            ImageView deleteIcon;
            ImageView editIcon;
        }

        /**
         * Asks for confirmation before deleting the custom lure at the given position; the yes
         * button closes the dialog, checks connectivity and starts DeleteCustomLureTask, or shows
         * the no-connection toast.
         */
        protected void showDeleteConfirm(final int position) {
            final CustomAlertDialog alertDialog = new CustomAlertDialog(LureBaitCategoriesActivity.this);
            alertDialog.setTitle("Delete Item");
            alertDialog.setMessage("The item \"" + getItem(position).name + "\" will be permanently deleted."
                    + "\n\nAre you sure you want to delete this item?");

            alertDialog.show();

            alertDialog.btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (alertDialog != null && alertDialog.isShowing())
                        alertDialog.dismiss();

                    boolean result = NetworkConnection.checkInternetConnection(getActivity());

                    if (result) {
                        int customLureId = getItem(position).id;

                        new DeleteCustomLureTask(position).execute(String.valueOf(customLureId));
                    } else {
                        Toast toast = Toast.makeText(getActivity(),
                                getString(R.string.INTERNET_CONNECTION), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 5, 5);
                        toast.show();
                    }
                }
            });
        }

        /**
         * Sends a favourite add or delete for one lure. onPreExecute picks the URL and parameter
         * names from listType and fills the action and user id, doInBackground adds the lure id
         * passed to execute, and onPostExecute applies the reply.
         */
        private class FavouriteToggleTask extends AsyncTask<String, Void, String> {

            private String url;
            private String paramNames[];
            /**
             * Values line up with paramNames: index 0 action, 1 user id, 2 lure id.
             */
            private String paramValues[] = new String[3];

            private int toggleAction;
            private int position;

            public FavouriteToggleTask(int action, int position) {
                toggleAction = action;
                this.position = position;
            }

            @Override
            protected String doInBackground(String... params) {

                // With no user id nothing is sent; the null result makes handleFavouriteResponse
                // do nothing.
                if (userId == null)
                    return null;

                paramValues[2] = params[0];

                return (new NetworkConnection(LureBaitCategoriesActivity.this)).webServiceCallURL(url, paramNames, paramValues, true);
            }

            @Override
            protected void onPostExecute(String networkResponse) {
                super.onPostExecute(networkResponse);

                // Skips the reply if the row already holds the requested state. For example, two
                // quick taps on an unfavoured row start two tasks with action 1; the first success
                // sets isFavourite to 1, so the second reply finds 1 == 1 and does not flip it
                // back.
                if (getItem(position).isFavourite != toggleAction)
                    handleFavouriteResponse(networkResponse, position);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (listType == LOG_INPUT_TYPE.SubCat_Lures_List) {
                    url = ConstantURL.STANDARD_LURE_FAVOURITE_URL;
                    paramNames = new String[]{"action", "IDUser", "IDLure"};
                    if (toggleAction == 1) {
                        paramValues[0] = "add";
                    } else if (toggleAction == 0) {
                        paramValues[0] = "delete";
                    }
                } else if (listType == LOG_INPUT_TYPE.Custom_Lures_List) {
                    url = ConstantURL.CUSTOM_LURE_FAVOURITE_URL;
                    paramNames = new String[]{"action", "IDUser", "CusLureId"};
                    if (toggleAction == 1) {
                        paramValues[0] = "add";
                    } else if (toggleAction == 0) {
                        paramValues[0] = "delete";
                    }
                }

                paramValues[1] = userId;
            }
        }

        /**
         * Deletes one custom lure on the server by its CusLureId, then removes it locally through
         * handleDeleteResponse.
         */
        private class DeleteCustomLureTask extends AsyncTask<String, Void, String> {

            private String paramNames[];
            private String paramValues[] = new String[1];

            private int position;
            private ListData item;

            public DeleteCustomLureTask(int position) {
                this.position = position;
                // The row's item is captured now because positions can shift while the request
                // runs.
                this.item = getItem(position);
            }

            @Override
            protected String doInBackground(String... params) {

                paramValues[0] = params[0];

                return (new NetworkConnection(LureBaitCategoriesActivity.this)).webServiceCallURL(
                        ConstantURL.DELETE_CUSTOM_LURE_URL, paramNames, paramValues, true);
            }

            @Override
            protected void onPostExecute(String networkResponse) {
                super.onPostExecute(networkResponse);

                // The current index of the captured item is looked up again: if an earlier delete
                // removed a row above it, the old position would point at the wrong lure; -1 means
                // the item is already gone and the reply is ignored.
                int index = items.indexOf(item);
                if (index != -1)
                    handleDeleteResponse(networkResponse, index);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                paramNames = new String[]{"CusLureId"};
            }
        }

        /**
         * On a reply whose "success" field equals "1", flips is_favorite in the matching local
         * table (standard lures by id, custom lures by id and user) and then on the row itself,
         * and redraws. A null reply is ignored; unparsable JSON shows an error toast and leaves
         * the state unchanged.
         */
        private synchronized void handleFavouriteResponse(String networkResponse, int position) {

            if (networkResponse != null) {
                JSONObject mainJson = null;
                try {
                    mainJson = new JSONObject(networkResponse);

                    if (mainJson.getString("success").equals("1")) {

                        ListData data = getItem(position);

                        ContentValues mData = new ContentValues();
                        // The stored value is computed from the row before the row is flipped, so
                        // database and row end up equal.
                        mData.put("is_favorite", (data.isFavourite == 1 ? 0 : 1));

                        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
                        databaseHelper.openDatabase();
                        if (listType == LOG_INPUT_TYPE.SubCat_Lures_List) {
                            databaseHelper.updateLures(data.id, mData);
                        } else if (listType == LOG_INPUT_TYPE.Custom_Lures_List) {
                            databaseHelper.updateCustomLure(data.id, mData, userId);
                        }
                        databaseHelper.close();

                        data.isFavourite = (data.isFavourite == 1 ? 0 : 1);
                        notifyDataSetChanged();

                    } else {
                        Toast toast = Toast.makeText(getActivity(),
                                mainJson.getString("Connection or Server error, State of lure/bait favorite not changed."),
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 5, 5);
                        toast.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    Toast toast = Toast.makeText(getActivity(),
                            "Connection or Server error, State of lure/bait favorite not changed.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 5, 5);
                    toast.show();
                }
            }
        }

        /**
         * On a reply whose "success" field equals "1", deletes the custom lure locally, clears it
         * from the fish log if it is the lure currently chosen there, then removes the row and
         * redraws. A null reply is ignored; failures show a toast and keep the row.
         */
        private void handleDeleteResponse(String networkResponse, int position) {

            if (networkResponse != null) {
                JSONObject mainJson = null;
                try {
                    mainJson = new JSONObject(networkResponse);

                    if (mainJson.getString("success").equals("1")) {
                        DatabaseHelper databaseHelper = new DatabaseHelper(LureBaitCategoriesActivity.this);
                        databaseHelper.openDatabase();
                        databaseHelper.deleteCustomLure(getItem(position).id);
                        databaseHelper.close();

                        Log.d("Custom lure", LogFishActivity.fishLogSaveList.get(4) + "==" + getItem(position).id);

                        // Index 4 of fishLogSaveList is compared as a string with the deleted id;
                        // on a match the listener receives an empty name with the same id and
                        // custom flag "1".
                        if (String.valueOf(getItem(position).id).equals(LogFishActivity.fishLogSaveList.get(4))) {
                            if (LureBaitDialog.onSaveListener != null) {
                                LureBaitDialog.onSaveListener.onValueSave("", String.valueOf(getItem(position).id), "1");
                            }
                        }

                        // The row is removed only after the database and listener work, because
                        // those steps read the item through getItem(position).
                        removeItem(position);
                        notifyDataSetChanged();
                    } else {
                        Toast toast = Toast.makeText(getActivity(),
                                "Connection or Server error, Custom lure/bait did not delete.",
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 5, 5);
                        toast.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    Toast toast = Toast.makeText(getActivity(),
                            "Connection or Server error, Custom lure/bait did not delete.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 5, 5);
                    toast.show();
                }
            }
        }
    }

    /**
     * Builds the list of lures in one subcategory: a "[Return to <category>]" row, then each lure
     * with its favourite flag. Shown with LureBaitListAdapter in SubCat_Lures_List mode, where row
     * 0 is the back row.
     */
    private void loadLuresBySubCat(int subCatId) {
        ArrayList<ListData> data = new ArrayList<>();

        data.add(new ListData(0, "[Return to " + currentCategoryName + "]"));

        DatabaseHelper dataSource = new DatabaseHelper(getApplicationContext());
        dataSource.openDatabase();

        Cursor mCursor = dataSource.getAllLuresBySubCat(subCatId);

        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                do {
                    data.add(new ListData(
                            mCursor.getInt(mCursor.getColumnIndex("Lure_id")),
                            mCursor.getString(mCursor.getColumnIndex("LureName")),
                            mCursor.getInt(mCursor.getColumnIndex("is_favorite"))));
                } while (mCursor.moveToNext());
            }
            mCursor.close();
        }

        dataSource.close();

        if (data.size() > 0) {
            listView.setAdapter(null);
            BaseAdapter adapter = new LureBaitListAdapter(data, LOG_INPUT_TYPE.SubCat_Lures_List);
            adapterStack.add(adapter);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Builds the root menu: row 0 opens the user's custom lures, and the lure categories from the
     * database follow. It is the first adapter pushed, so it sits at the bottom of adapterStack.
     */
    private void loadLureCategories() {
        ArrayList<ListData> data = new ArrayList<>();

        // Row 0 carries id 0 and is handled by position in CategoryListAdapter, not by id.
        data.add(new ListData(0, "My Custom Lures/Baits"));

        DatabaseHelper dataSource = new DatabaseHelper(getApplicationContext());
        dataSource.openDatabase();

        Cursor mCursor = dataSource.getAllLureCat();

        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                do {
                    data.add(new ListData(
                            mCursor.getInt(mCursor.getColumnIndex("lurecatid")),
                            mCursor.getString(mCursor.getColumnIndex("lurecatname"))));
                } while (mCursor.moveToNext());
            }
            mCursor.close();
        }
        dataSource.close();

        if (data.size() > 0) {
            listView.setAdapter(null);
            BaseAdapter adapter = new CategoryListAdapter(data, LOG_INPUT_TYPE.Main_Menu);
            adapterStack.add(adapter);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Builds the subcategory list for one category, with a back row at position 0 followed by the
     * subcategories from the database.
     */
    private void loadLureSubCategories(int catId) {
        ArrayList<ListData> data = new ArrayList<>();

        data.add(new ListData(0, getString(R.string.RETURN_TO)));

        DatabaseHelper dataSource = new DatabaseHelper(getApplicationContext());
        dataSource.openDatabase();

        Cursor mCursor = dataSource.getAllLureSubCat(catId);

        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                do {
                    data.add(new ListData(
                            mCursor.getInt(mCursor.getColumnIndex("LureSubcatid")),
                            mCursor.getString(mCursor.getColumnIndex("LureSubcatname"))));
                } while (mCursor.moveToNext());
            }
            mCursor.close();
        }
        dataSource.close();

        if (data.size() > 0) {
            listView.setAdapter(null);
            BaseAdapter adapter = new CategoryListAdapter(data, LOG_INPUT_TYPE.SubCat_list);
            adapterStack.add(adapter);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Adapter for the category and subcategory menus. Rows show a forward arrow, except row 0 of a
     * submenu, which shows a back arrow; taps push the next level or pop back.
     */
    private class CategoryListAdapter extends BaseAdapter {

        private LOG_INPUT_TYPE listType = LOG_INPUT_TYPE.Main_Menu;

        private LayoutInflater inflater = null;
        private ArrayList<ListData> items;

        public CategoryListAdapter(ArrayList<ListData> items, LOG_INPUT_TYPE listType) {
            this.inflater = LayoutInflater.from(LureBaitCategoriesActivity.this);
            this.items = items;
            this.listType = listType;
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
            return position;
        }

        LureBaitCategoriesActivity getActivity() {
            return LureBaitCategoriesActivity.this;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            // If convertView is null, the view will get
            // Inflated using inflater

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.log_list_item, null);

                holder = new CategoryViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
                holder.iconView = (ImageView) convertView.findViewById(R.id.img_icon);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.img_arrow);
                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }
            ListData data = this.getItem(position);
            holder.nameText.setText(data.name);
            // In the main menu row 0 is a normal forward row (custom lures), so the back-arrow
            // styling applies only to submenus.
            if (position == 0) {
                if (listType != LOG_INPUT_TYPE.Main_Menu) {
                    holder.nameText.setTypeface(null, Typeface.BOLD);
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setImageResource(R.drawable.arrow_back);
                    holder.arrowView.setVisibility(View.INVISIBLE);
                } else {
                    holder.iconView.setVisibility(View.GONE);
                    holder.arrowView.setVisibility(View.VISIBLE);
                }
            } else {
                holder.nameText.setTypeface(null, Typeface.NORMAL);
                holder.iconView.setVisibility(View.GONE);
                holder.arrowView.setVisibility(View.VISIBLE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    switch (listType) {
                        // Opening custom lures needs a login; other main-menu rows remember their
                        // name for the lure list's return row and open that category's
                        // subcategories.
                        case Main_Menu:
                            if (position == 0) {
                                if (AccessToken.getInstance(getActivity()).getAccessToken().equals("")) {
                                    new GuestModeAlertMessage(getActivity()).cannotDoNeedsLogin();
                                    return;
                                }

                                loadCustomLures();
                            } else {
                                getActivity().currentCategoryName = getItem(position).name;
                                getActivity().loadLureSubCategories(getItem(position).id);
                            }
                            break;
                        case SubCat_list:
                            if (position == 0) {
                                adapterStack.remove(adapterStack.size() - 1);
                                listView.setAdapter(adapterStack.get(adapterStack.size() - 1));
                                // Returning from subcategories to the main menu clears the
                                // selected subcategory.
                                selectedSubCatId = -1;
                            } else {
                                // selectedSubCatId is recorded before the list is loaded so
                                // onResume can rebuild this lure list later.
                                getActivity().selectedSubCatId = getItem(position).id;
                                getActivity().loadLuresBySubCat(getItem(position).id);
                            }

                            break;

                        case SubCat_Lures_List:
                            if (position == 0) {
                                adapterStack.remove(adapterStack.size() - 1);
                                listView.setAdapter(adapterStack.get(adapterStack.size() - 1));
                            }

                            break;
                        default:
                            break;
                    }

                }
            });

            return convertView;
        }

        CategoryViewHolder holder;

        class CategoryViewHolder {
            TextView nameText;
            ImageView iconView;
            ImageView arrowView;
        }
    }


    /**
     * Favourite flag shared through a static field: set to the row's value before an edit dialog
     * opens and to 0 before an add dialog opens.
     */
    public static int favourite = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.log_category_list);

        // The user id comes from the "login_prefs" preferences and defaults to an empty string
        // when none is saved.
        this.loginPrefs = getSharedPreferences("login_prefs", MODE_PRIVATE);
        userId = loginPrefs.getString("userId_key", "");

        listView = (ListView) findViewById(R.id.log_list);

        // The category menu is loaded first so it becomes the bottom entry of adapterStack, which
        // the back rows return to.
        loadLureCategories();

        AppUsagePingingSystem pingingSystem = new AppUsagePingingSystem(this);
        pingingSystem.execute("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 105: voice recognition result for the note dialog
        if (resultCode == RESULT_OK && requestCode == NoteDialog.REQUEST_SPEECH) {
            // Only the first recognised phrase is used, and only when the custom-lure dialog has a
            // note dialog open.
            ArrayList<String> resultsList = data.getStringArrayListExtra("android.speech.extra.RESULTS");

            if (addLureBaitDialog.enterNoteDialog != null)
                addLureBaitDialog.enterNoteDialog.setNoteString(resultsList.get(0));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (selectedSubCatId != -1) {
            if (adapterStack.size() > 1) {
                adapterStack.remove(adapterStack.size() - 1);
            }

            loadLuresBySubCat(selectedSubCatId);
        }
    }
}
