/*
 * Lists the structures the local database flags as favourites, reloading them whenever the
 * activity resumes. Tapping a row passes its name and id to StructureDialog's static save listener
 * and closes that dialog. Tapping the star runs FavouriteToggleTask, but only for a user with an
 * access token and a network connection. The task posts an add or delete request to the favourites
 * web service. On a reply whose "success" is "1", the row's flag is flipped in the database and
 * the row is dropped from the shown list. The favourites list is shared by the adapter, the task
 * and the result handler. Apart from the network call in doInBackground, all of them run on the UI
 * thread.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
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
import com.mivavio.fishinmobile.utils.AccessToken;
import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;
import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.GuestModeAlertMessage;
import com.mivavio.fishinmobile.utils.ListData;
import com.mivavio.fishinmobile.utils.NetworkConnection;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StructureFavoriteActivity extends Activity {

    private ListView listView;

    private TextView emptyMessage;
    /**
     * Backing list for the adapter. loadFavourites rebuilds it, and onFavouriteResult shrinks it.
     */
    private ArrayList<ListData> favourites = new ArrayList<ListData>();

    /**
     * Stays null until a load finds at least one favourite; each such load replaces it.
     */
    FavoriteListAdapter adapter;
    private SharedPreferences prefs;
    private String userId;

    /**
     * Runs on the UI thread from onPostExecute. position is the row's current index, found again
     * by structure id. The database and list change only when "success" is "1". A null result does
     * nothing.
     */
    private synchronized void onFavouriteResult(String result, int position) {
        if (result != null) {
            try {
                JSONObject response = new JSONObject(result);
                if (response.getString("success").equals("1")) {
                    ListData data = adapter.getItem(position);

                    ContentValues values = new ContentValues();
                    // Stores the opposite of the row's current flag. A row loaded with 1 is
                    // written back as 0.
                    values.put("is_favorite", ((data.isFavourite == 1) ? 0 : 1));

                    DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
                    helper.openDatabase();
                    helper.updateStructure(data.id, values);
                    helper.close();

                    // The row leaves the list whatever the new flag is. Rows here come from the
                    // favourites query, so a successful toggle means the item has been unmarked.
                    favourites.remove(position);
                    // Removing the last row swaps the list for the empty-state message instead of
                    // redrawing an empty list.
                    if (favourites.size() == 0) {
                        listView.setVisibility(View.GONE);
                        emptyMessage.setVisibility(View.VISIBLE);
                    } else if (adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String msg = response.getString("Connection or Server error, State of structure favorite not changed.");
                    Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 5, 5);
                    toast.show();
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON, or has no "success" key, ends here. The database
                // and the list stay as they were.
                e.printStackTrace();
                String msg = "Connection or Server error, State of structure favorite not changed.";
                Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 5, 5);
                toast.show();
            }
        }
    }

    private class FavouriteToggleTask extends AsyncTask<String, Void, String> {
        /**
         * Only values is given an array here: its three slots hold action, user id and structure
         * id, matching keys. keys is filled in onPreExecute.
         */
        private String[] keys, values = new String[3];
        private int state;
        private int position;
        private int structureId;

        /**
         * isFavourite is the target state: 1 sends "add", 0 sends "delete". The structure id is
         * captured now because the position may point at another row by the time the reply
         * arrives.
         */
        public FavouriteToggleTask(int isFavourite, int pos) {
            state = isFavourite;
            position = pos;
            structureId = favourites.get(pos).id;
        }

        @Override
        protected String doInBackground(String... params) {
            // With no user id, no request is made. onPostExecute then gets null, and
            // onFavouriteResult ignores it.
            if (userId != null) {
                // params[0] is the structure id as a string, passed in by the star's click
                // handler.
                values[2] = params[0];
                NetworkConnection conn = new NetworkConnection(StructureFavoriteActivity.this);
                return conn.webServiceCallURL(ConstantURL.STANDARD_STRUCTURES_FAVOURITE_URL, keys, values, true);
            } else return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The list may have changed since the task started, so find the row again by id.
            int current = -1;
            for (int i = 0; i < favourites.size(); i++) {
                if (favourites.get(i).id == structureId) {
                    current = i;
                    break;
                }
            }
            // If the row has gone, for example through a reload, the reply is dropped.
            if (current >= 0) onFavouriteResult(result, current);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            keys = new String[]{"action", "IDUser", "IDStructure"};
            // The click handler only passes 0 or 1. Any other state would leave the action slot
            // null.
            if (state == 1) values[0] = "add";
            else if (state == 0) values[0] = "delete";
            values[1] = userId;
        }
    }

    /**
     * Rebuilds the favourites from the database and either shows the list with a fresh adapter or
     * shows the empty message. For example, three favourite rows give a visible list of three;
     * zero rows hide the list.
     */
    private void loadFavourites() {
        favourites.clear();
        DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
        helper.openDatabase();
        Cursor c = helper.getAllFavStructures();
        // A null cursor is handled like an empty result.
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    ListData item = new ListData(c.getInt(c.getColumnIndex("strucid"))
                            , c.getString(c.getColumnIndex("name"))
                            , c.getInt(c.getColumnIndex("is_favorite"))
                    );
                    favourites.add(item);
                } while (c.moveToNext());
            }
            c.close();
        }
        helper.close();
        if (favourites.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyMessage.setVisibility(View.GONE);

            adapter = new FavoriteListAdapter();
            listView.setAdapter(adapter);
        } else {
            listView.setVisibility(View.GONE);
            emptyMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fav_list);

        // An absent user id comes back as an empty string, not null.
        prefs = getSharedPreferences("login_prefs", Context.MODE_PRIVATE);
        userId = prefs.getString("userId_key", "");

        listView = (ListView) findViewById(R.id.list_fav);
        emptyMessage = (TextView) findViewById(R.id.txt_no_fav_msg);
        SpannableStringBuilder ssb = new SpannableStringBuilder("You do not have any items marked as Favorites.\n\nTo add a Favorite tap the \u2605 next to an item.");
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.fav_item_off);
        // Replace the star character with the favourite icon
        ImageSpan is = new ImageSpan(bmp);
        // The star sits at index 74: the first sentence is 46 characters, plus 2 newlines, plus
        // the 26 characters of "To add a Favorite tap the ". The span 74 to 75 covers exactly that
        // one character.
        ssb.setSpan(is, 74, 75, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        emptyMessage.setText(ssb);
        new AppUsagePingingSystem(this).execute("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also covers tab switches, since StructureDialog resumes the
        // embedded activity on each change. A favourite marked in the other tab therefore appears
        // here.
        loadFavourites();
    }

    private class FavoriteListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public FavoriteListAdapter() {
            super();
            inflater = LayoutInflater.from(StructureFavoriteActivity.this);
        }

        @Override
        public ListData getItem(int arg0) {
            return favourites.get(arg0);
        }

        @Override
        public int getCount() {
            return favourites.size();
        }

        @Override
        public long getItemId(int arg0) {
            // Row ids are simply positions.
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            FavoriteRowHolder rowHolder;

            // New rows are inflated once and keep their child views in a holder tag; recycled rows
            // reuse that holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.log_list_item, null);
                rowHolder = new FavoriteRowHolder();
                rowHolder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
                rowHolder.iconView = (ImageView) convertView.findViewById(R.id.img_icon);
                rowHolder.arrowView = (ImageView) convertView.findViewById(R.id.img_arrow);
                convertView.setTag(rowHolder);
            } else {
                rowHolder = (FavoriteRowHolder) convertView.getTag();
            }

            ListData data = getItem(position);
            rowHolder.nameView.setText(data.name);
            rowHolder.nameView.setTypeface(null, Typeface.NORMAL);
            rowHolder.iconView.setVisibility(View.VISIBLE);
            rowHolder.iconView.setImageResource((data.isFavourite == 1) ? R.drawable.fav_item_on : R.drawable.fav_item_off);
            rowHolder.arrowView.setVisibility(View.INVISIBLE);
            // The listener is rebuilt on every bind so it captures this row's current position.
            rowHolder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty access token marks a guest, who is told to log in instead of
                    // toggling.
                    if (AccessToken.getInstance(StructureFavoriteActivity.this).getAccessToken().equals("")) {
                        GuestModeAlertMessage guestModeAlertMessage = new GuestModeAlertMessage(StructureFavoriteActivity.this);
                        guestModeAlertMessage.cannotDoNeedsLogin();
                    } else {
                        if (NetworkConnection.checkInternetConnection(StructureFavoriteActivity.this)) {
                            ListData data = getItem(position);
                            // The request asks for the opposite of the current flag. A favourite
                            // (1) is sent as "delete" (0).
                            int state = (data.isFavourite == 1) ? 0 : 1;
                            int spotId = data.id;
                            new FavouriteToggleTask(state, position).execute("" + spotId);
                        } else {
                            String msg = getString(R.string.INTERNET_CONNECTION);
                            Toast toast = Toast.makeText(StructureFavoriteActivity.this, msg, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 5, 5);
                            toast.show();
                        }
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener must be called before dismiss. Dismissing stops the dialog, and
                    // its onStop resets onSaveListener to null.
                    if (StructureDialog.onSaveListener != null)
                        StructureDialog.onSaveListener.onValueSave(getItem(position).name, String.valueOf(getItem(position).id));

                    if (StructureDialog.structure != null && StructureDialog.structure.isShowing())
                        StructureDialog.structure.dismiss();
                }
            });

            return convertView;
        }

        class FavoriteRowHolder {
            TextView nameView;
            ImageView iconView;
            ImageView arrowView;
        }
    }
}
