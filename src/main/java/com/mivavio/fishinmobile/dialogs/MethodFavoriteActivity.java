/*
 * Lists the methods that the local database returns as favourites, inside the favourites tab of
 * MethodDialog. onResume rebuilds the list from the database each time the tab is shown. Tapping a
 * row's star sends an add or delete request to the web service in a FavoriteToggleTask. On a
 * success reply, handleFavoriteResponse writes the new state to the database and drops the row
 * from the in-memory list. Tapping elsewhere on a row hands its name and id to the listener held
 * by MethodDialog and closes that dialog.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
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
import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;
import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.ListData;
import com.mivavio.fishinmobile.utils.NetworkConnection;
import com.mivavio.fishinmobile.utils.OnSaveListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MethodFavoriteActivity extends Activity {

    private ListView listView;
    private TextView emptyView;
    private String userId;
    private SharedPreferences prefs;
    FavoriteListAdapter adapter;
    /**
     * Backing list for FavoriteListAdapter. loadFavorites refills it and handleFavoriteResponse
     * removes entries from it; both run on the main thread.
     */
    private ArrayList<ListData> favorites = new ArrayList<ListData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fav_list);
        prefs = getSharedPreferences("login_prefs", MODE_PRIVATE);
        // An empty string when no user id is saved. The value is sent as the IDUser request field.
        userId = prefs.getString("userId_key", "");

        listView = findViewById(R.id.list_fav);
        emptyView = findViewById(R.id.txt_no_fav_msg);

        SpannableStringBuilder builder = new SpannableStringBuilder(
                "You do not have any items marked as Favorites." + "\n\n" +
                        "To add a Favorite tap the \u2605 next to an item.");

        // Replace the star character with the "not favorite" icon.
        Bitmap unFavouriteImage = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.fav_item_off);
        // Offsets 74 to 75 cover the star. The first sentence is 46 characters, the two newlines
        // make 48, and "To add a Favorite tap the " adds 26, giving 74.
        builder.setSpan(new ImageSpan(this, unFavouriteImage), 74, 75,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        emptyView.setText(builder);

        new AppUsagePingingSystem(MethodFavoriteActivity.this).execute("");
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Reloading here rather than only in onCreate lets changes made in the other tab show up
        // when MethodDialog's tab-change listener resumes this activity.
        loadFavorites();
    }

    // Method for loading favorite methods from database.
    private void loadFavorites() {

        // Cleared first so repeated resumes do not append duplicate rows.
        favorites.clear();

        DatabaseHelper dbhelper = new DatabaseHelper(getApplicationContext());
        dbhelper.openDatabase();
        Cursor cursor = dbhelper.getAllFavMethods();
        if (cursor != null) {
            if (cursor.moveToFirst()) {

                do {

                    // Columns are looked up by name. Each row becomes a ListData of id, name and
                    // favourite flag, in cursor order.
                    int id = cursor.getInt(cursor.getColumnIndex("methid"));
                    String name = cursor.getString(cursor
                            .getColumnIndex("methname"));
                    int favorite = cursor.getInt(cursor
                            .getColumnIndex("is_favorite"));

                    favorites.add(new ListData(id, name, favorite));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        dbhelper.close();

        if (favorites.size() > 0) {

            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // A fresh adapter is set on each non-empty load. It reads the shared favorites list,
            // so later removals only need notifyDataSetChanged.
            adapter = new FavoriteListAdapter();
            listView.setAdapter(adapter);

        } else {

            // An empty result hides the list and shows the explanatory message with the star icon
            // instead.
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    // Task used to toggle favourite of a method.
    private class FavoriteToggleTask extends AsyncTask<String, Void, String> {

        /**
         * Filled in onPreExecute as action and IDUser. Index 2, IDMethod, is filled in
         * doInBackground from the task's single argument, so keys and values line up index by
         * index.
         */
        private String[] requestKeys;
        private String[] requestValues = new String[3];
        /**
         * 1 sends "add" and 0 sends "delete"; any other value leaves the action field null. The
         * same number is later stored as the new is_favorite value.
         */
        private int favoriteAction;
        private int position;

        // Constructor.
        public FavoriteToggleTask(int favoriteAction, int pos) {

            this.favoriteAction = favoriteAction;
            this.position = pos;
        }

        @Override
        protected String doInBackground(String... params) {

            // With no user id nothing is sent. A null result reaches onPostExecute, and
            // handleFavoriteResponse ignores it.
            if (userId != null) {

                requestValues[2] = params[0];
                NetworkConnection nc = new NetworkConnection(
                        MethodFavoriteActivity.this);
                // Runs off the main thread. The reply string is handed to onPostExecute, which
                // runs on the main thread.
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

            int id = 0;
            try {

                // The method id is recovered from the request values; if it does not parse as a
                // number, the id stays 0.
                id = Integer.parseInt(requestValues[2]);

            } catch (NumberFormatException e) {

                e.printStackTrace();
            }

            handleFavoriteResponse(result, favoriteAction, id, position);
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
     * A null result does nothing, not even a toast. On success "1" the new status is written to
     * the database. The row with methodID is then removed, since this list holds favourites only.
     * Any unparsable reply, or one lacking "success", raises JSONException and shows the error
     * toast.
     */
    private synchronized void handleFavoriteResponse(String result, int status, int methodID, int position) {

        if (result != null) {

            JSONObject jsonObj;
            try {

                jsonObj = new JSONObject(result);
                String success = jsonObj.getString("success");

                if (success.equals("1")) {

                    ContentValues values = new ContentValues();
                    // status is the value the request set, 1 for add and 0 for delete, so the
                    // local row matches what was sent to the server.
                    values.put("is_favorite", status);
                    DatabaseHelper dbhelper = new DatabaseHelper(
                            getApplicationContext());
                    dbhelper.openDatabase();
                    // Updating status of the Methods.
                    dbhelper.updateMethods(methodID, values);
                    dbhelper.close();

                    // Removal is by method id, since earlier removals may have shifted the tapped
                    // index.
                    for (int i = 0; i < favorites.size(); i++) {

                        if (favorites.get(i).id == methodID) {

                            favorites.remove(i);
                            break;
                        }
                    }

                    // Need to redisplay the list so changes are reflected!
                    if (favorites.size() == 0) {

                        // Switching views covers removal of the last row, where the list would
                        // otherwise be left blank with no message.
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {

                        if (adapter != null) {

                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {

                    Toast toast = Toast
                            .makeText(
                                    MethodFavoriteActivity.this,
                                    jsonObj.getString("Connection or Server error, State of method favorite not changed."),
                                    Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 5, 5);
                    toast.show();
                }
            } catch (JSONException e) {

                e.printStackTrace();
                Toast toast = Toast
                        .makeText(
                                MethodFavoriteActivity.this,
                                "Connection or Server error, State of method favorite not changed.",
                                Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 5, 5);
                toast.show();
            }
        }
    }

    // Adapter for the list of favorite methods.
    private class FavoriteListAdapter extends BaseAdapter {

        private LayoutInflater inflater = LayoutInflater
                .from(MethodFavoriteActivity.this);

        @Override
        public int getCount() {

            return favorites.size();
        }

        @Override
        public long getItemId(int position) {

            // Positions double as item ids; each row's method id is carried in its ListData
            // instead.
            return position;
        }

        @Override
        public ListData getItem(int position) {

            return favorites.get(position);
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            final FavoriteItemViewHolder holder;
            // New rows are inflated and their child views cached in a holder stored as the tag.
            // Recycled rows reuse that holder instead of searching the layout again.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.log_list_item, null);
                holder = new FavoriteItemViewHolder();
                holder.nameView = convertView
                        .findViewById(R.id.txt_name);
                holder.iconView = convertView
                        .findViewById(R.id.img_icon);
                holder.arrowView = convertView
                        .findViewById(R.id.img_arrow);
                convertView.setTag(holder);

            } else {

                holder = (FavoriteItemViewHolder) convertView.getTag();
            }

            ListData fav = getItem(position);

            holder.nameView.setText(fav.name);
            holder.nameView.setTypeface(null, Typeface.NORMAL);
            holder.iconView.setVisibility(View.VISIBLE);
            if (fav.isFavourite == 1) {

                holder.iconView.setImageResource(R.drawable.fav_item_on);
            } else {

                holder.iconView.setImageResource(R.drawable.fav_item_off);
            }
            // INVISIBLE hides the arrow but keeps its space in the row layout.
            holder.arrowView.setVisibility(View.INVISIBLE);

            // Listeners are set on every bind, so a recycled row's clicks use the position it now
            // shows.
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Nothing is sent without a connection; a toast tells the user instead.
                    if (NetworkConnection
                            .checkInternetConnection(MethodFavoriteActivity.this)) {

                        ListData data = getItem(position);
                        // Requests the opposite of the row's flag: 1 gives 0 (delete), any other
                        // value gives 1 (add).
                        int status = data.isFavourite == 1 ? 0 : 1;
                        int currentFavMethID = data.id;
                        FavoriteToggleTask fToggleTask = new FavoriteToggleTask(
                                status, position);
                        fToggleTask.execute(String.valueOf(currentFavMethID));
                    } else {

                        Toast toast = Toast.makeText(MethodFavoriteActivity.this,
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

                        // Passes the name and the id as a string, both read again by position at
                        // click time.
                        onSaveListener.onValueSave(getItem(position).name, String.valueOf(getItem(position).id));
                    }

                    // Closes the dialog hosting this activity through the static reference that
                    // MethodDialog sets in its constructor.
                    MethodDialog.method.dismiss();
                }
            });
            return convertView;
        }

        class FavoriteItemViewHolder {

            TextView nameView;
            ImageView iconView;
            ImageView arrowView;
        }
    }
}
