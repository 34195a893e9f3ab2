/*
 * Lists every method from the local database inside the dialog's full-list tab. The user can pick
 * a method or toggle its favourite flag. onResume reloads the list from the database. A star tap
 * requires an access token and a connection, then sends an add or delete request through
 * MethodViewToggleTask. On a success reply, handleFavoriteResponse flips the row's flag in the
 * database and in memory and redraws the list. Tapping elsewhere on a row hands its name and id to
 * MethodDialog's listener and closes that dialog.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class MethodViewListActivity extends Activity {

    private ListView listView;
    private String userId;
    private SharedPreferences prefs;
    MethodListAdapter adapter;
    /**
     * Backing list for MethodListAdapter. loadMethods refills it, and handleFavoriteResponse
     * changes its entries in place.
     */
    private ArrayList<ListData> methods = new ArrayList<ListData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_category_list);
        prefs = getSharedPreferences("login_prefs", MODE_PRIVATE);
        userId = prefs.getString("userId_key", "");

        listView = (ListView) findViewById(R.id.log_list);

        new AppUsagePingingSystem(MethodViewListActivity.this).execute("");
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Reloads each time the tab resumes, so favourites removed in the other tab appear here
        // unflagged.
        loadMethods();
    }

    // Method for loading methods from database.
    private void loadMethods() {

        // Cleared first so repeated loads do not stack duplicate rows.
        methods.clear();

        DatabaseHelper dbhelper = new DatabaseHelper(getApplicationContext());
        dbhelper.openDatabase();
        Cursor cursor = dbhelper.getAllMethods();
        if (cursor != null) {
            if (cursor.moveToFirst()) {

                do {

                    int id = cursor.getInt(cursor.getColumnIndex("methid"));
                    String name = cursor.getString(cursor.getColumnIndex("methname"));
                    int favorite = cursor.getInt(cursor.getColumnIndex("is_favorite"));

                    methods.add(new ListData(id, name, favorite));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        dbhelper.close();

        // An adapter is set only when the query yields rows; this tab has no separate empty
        // message.
        if (methods.size() > 0) {

            adapter = new MethodListAdapter();
            listView.setAdapter(adapter);
        }
    }

    // Task used to toggle favourite of a method.
    private class MethodViewToggleTask extends AsyncTask<String, Void, String> {

        /**
         * Filled in onPreExecute as action and IDUser. Index 2, IDMethod, comes from the task
         * argument in doInBackground.
         */
        private String[] requestKeys;
        private String[] requestValues = new String[3];
        /**
         * 1 sends "add" and 0 sends "delete"; onPostExecute compares it with the row's current
         * flag.
         */
        private int favoriteAction;
        private int position;

        // Constructor.
        public MethodViewToggleTask(int favoriteAction, int pos) {

            this.favoriteAction = favoriteAction;
            this.position = pos;
        }

        @Override
        protected String doInBackground(String... params) {

            // With no user id nothing is sent. A null result then makes handleFavoriteResponse do
            // nothing.
            if (userId != null) {

                requestValues[2] = params[0];
                NetworkConnection nc = new NetworkConnection(
                        MethodViewListActivity.this);
                return nc.webServiceCallURL(
                        ConstantURL.STANDARD_METHODS_FAVOURITE_URL, requestKeys,
                        requestValues, true);
            } else {

                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // Skipped when the row already holds the state this request set.
            if (adapter.getItem(position).isFavourite != favoriteAction) {
                // Example: a row at 0 is tapped twice before any reply, so two "add" tasks run.
                // The first success flips the row to 1, and the second sees 1 == 1 and is skipped.
                handleFavoriteResponse(result, position);
            }
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Request keys and values for the favorite toggle.
            requestKeys = new String[]{"action", "IDUser", "IDMethod"};

            if (favoriteAction == 1) {

                requestValues[0] = "add";
            } else if (favoriteAction == 0) {

                requestValues[0] = "delete";
            }
            requestValues[1] = userId;
        }
    }

    /**
     * Finds the row by the position captured when the star was tapped, not by method id. With
     * flags of 0 or 1 and the check in onPostExecute, the flip lands on the value the request set.
     * A null result does nothing. A reply that does not parse or lacks "success" shows the error
     * toast.
     */
    private synchronized void handleFavoriteResponse(String result, int position) {

        if (result != null) {

            JSONObject jsonObj;
            try {

                jsonObj = new JSONObject(result);
                String success = jsonObj.getString("success");

                if (success.equals("1")) {

                    ListData data = adapter.getItem(position);

                    ContentValues values = new ContentValues();
                    // Computed from the flag before it is flipped in memory below, so the database
                    // and the list end up with the same value.
                    values.put("is_favorite",
                            data.isFavourite == 1 ? 0 : 1);
                    DatabaseHelper dbhelper = new DatabaseHelper(
                            getApplicationContext());
                    dbhelper.openDatabase();
                    dbhelper.updateMethods(data.id, values);
                    dbhelper.close();

                    // changing the favorite state
                    data.isFavourite = (data.isFavourite == 1) ? 0 : 1;

                    if (adapter != null) {

                        adapter.notifyDataSetChanged();
                    }
                } else {

                    Toast toast = Toast
                            .makeText(
                                    MethodViewListActivity.this,
                                    jsonObj.getString("Connection or Server error, State of method favorite not changed."),
                                    Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 5, 5);
                    toast.show();
                }
            } catch (JSONException e) {

                e.printStackTrace();
                Toast toast = Toast
                        .makeText(
                                MethodViewListActivity.this,
                                "Connection or Server error, State of method favorite not changed.",
                                Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 5, 5);
                toast.show();
            }
        }
    }

    // Adapter for the List of methods.
    private class MethodListAdapter extends BaseAdapter {

        private LayoutInflater inflater = LayoutInflater
                .from(MethodViewListActivity.this);

        @Override
        public int getCount() {

            return methods.size();
        }

        @Override
        public long getItemId(int position) {

            // Positions double as item ids; the method id lives in each row's ListData.
            return position;
        }

        @Override
        public ListData getItem(int position) {

            return methods.get(position);
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            final MethodItemViewHolder holder;

            // New rows are inflated and their child views cached in a holder tag; recycled rows
            // reuse that holder.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.log_list_item, null);
                holder = new MethodItemViewHolder();
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.txt_name);
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.img_icon);
                holder.arrowView = (ImageView) convertView
                        .findViewById(R.id.img_arrow);
                convertView.setTag(holder);

            } else {

                holder = (MethodItemViewHolder) convertView.getTag();
            }

            ListData meth = getItem(position);

            holder.nameView.setText(meth.name);
            holder.nameView.setTypeface(null, Typeface.NORMAL);
            holder.iconView.setVisibility(View.VISIBLE);
            if (meth.isFavourite == 1) {

                holder.iconView.setImageResource(R.drawable.fav_item_on);
            } else {

                holder.iconView.setImageResource(R.drawable.fav_item_off);
            }
            holder.arrowView.setVisibility(View.INVISIBLE);

            // Set on every bind, so a recycled row's star acts on the position it now shows.
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String accessToken = AccessToken.getInstance(MethodViewListActivity.this).getAccessToken();
                    // An empty token means no logged-in user. The guest message asks for a login
                    // and no request is made.
                    if (accessToken.equals("")) {

                        GuestModeAlertMessage guestMessage = new GuestModeAlertMessage(MethodViewListActivity.this);
                        guestMessage.cannotDoNeedsLogin();
                        return;
                    }

                    if (NetworkConnection
                            .checkInternetConnection(MethodViewListActivity.this)) {

                        ListData data = getItem(position);
                        // Requests the opposite of the row's flag: 1 gives 0 (delete), any other
                        // value gives 1 (add).
                        int status = data.isFavourite == 1 ? 0 : 1;
                        int currentFavMethID = data.id;

                        MethodViewToggleTask favTask = new MethodViewToggleTask(
                                status, position);
                        favTask.execute(String.valueOf(currentFavMethID));

                    } else {

                        Toast toast = Toast.makeText(MethodViewListActivity.this,
                                getString(R.string.INTERNET_CONNECTION),
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 5, 5);
                        toast.show();
                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    OnSaveListener onSaveListener = MethodDialog.onSaveListener;
                    if (onSaveListener != null) {

                        // Passes the name and the id as a string, both read by position at click
                        // time.
                        onSaveListener.onValueSave(getItem(position).name, String.valueOf(getItem(position).id));
                    }

                    // Closes the hosting dialog through the static reference set in MethodDialog's
                    // constructor.
                    MethodDialog.method.dismiss();
                }
            });
            return convertView;
        }

        class MethodItemViewHolder {

            TextView nameView;
            ImageView iconView;
            ImageView arrowView;
        }
    }
}
