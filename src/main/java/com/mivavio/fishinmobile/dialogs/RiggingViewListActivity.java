/*
 * Shows the rigging picker as two stacked lists: a start menu, then either the user's custom
 * riggings or the standard riggings, both read from local SQLite tables into in-memory lists.
 * RiggingStartAdapter drives navigation by swapping adapters and toggling the visibility of the
 * two ListViews and the top header, which acts as a back control. RiggingListAdapter draws rigging
 * rows with favourite, edit, delete and info buttons. Favourite and delete changes go to a web
 * service through AsyncTasks and reach the local database and list only after a JSON reply with
 * success "1". A picked row is reported through RiggingDialog's static listener, which then closes
 * that dialog.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.fishinmobile.LogFishActivity;
import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.ToolRiggingDetailActivity;
import com.mivavio.fishinmobile.utils.AccessToken;
import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;
import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.GuestModeAlertMessage;
import com.mivavio.fishinmobile.utils.ListData;
import com.mivavio.fishinmobile.utils.NetworkConnection;
import com.mivavio.fishinmobile.utils.OnSaveListener;
import com.mivavio.fishinmobile.utils.StandardRiggingImageSetting;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both rigging lists are final fields, so reloading clears and refills the same ArrayList objects,
 * and adapters built over them read the new contents without being recreated.
 */
public class RiggingViewListActivity extends Activity {
    /**
     * Filled by loadStandardRiggings, sorted by name; each entry carries a picture file name
     * looked up from its name.
     */
    private final ArrayList<ListData> standardRiggings = new ArrayList<>();
    /**
     * Static favourite flag: set to 0 before an add dialog opens and to the row's isFavourite
     * before an edit dialog opens.
     */
    public static int favourite;
    public static RiggingViewListActivity riggingViewList;
    /**
     * Custom riggings of the logged-in user; onResume refills it only while an access token is
     * present and leaves it untouched otherwise.
     */
    private final ArrayList<ListData> customRiggings = new ArrayList<>();
    /**
     * startItems are the three menu labels, matched by index in the click switch; addItems is the
     * single row shown above the custom list.
     */
    private String[] startItems, addItems;
    /**
     * Adapter bound to standardListView, replaced on each switch between custom and standard
     * riggings; null until the first switch.
     */
    private RiggingListAdapter itemAdapter;
    /**
     * Adapter bound to riggingListView; it is rebuilt with startItems or addItems rather than
     * updated in place.
     */
    private RiggingStartAdapter startAdapter;
    /**
     * riggingListView holds the menu rows; standardListView holds rigging rows of either kind.
     */
    private ListView riggingListView, standardListView;
    /**
     * Read from the login preferences in onCreate; used in the custom rigging query and sent as
     * IDUser with standard favourites.
     */
    private String userId;
    /**
     * Header visible only inside a sub-list; its click listener, set again on each switch, returns
     * to the start menu.
     */
    private LinearLayout topLayout;
    /**
     * Maps a standard rigging's name to its picture file name.
     */
    private StandardRiggingImageSetting imageSetting;
    private SharedPreferences prefs;


    /**
     * Refills customRiggings from tblriggingcustom for userId, ordered by name, turning each row
     * into ListData(id, name, favourite flag, image). The list is cleared first, so a query with
     * no rows leaves it empty. Each call opens and closes its own helper and database.
     */
    private void loadCustomRiggings() {
        customRiggings.clear();
        DatabaseHelper dbh = new DatabaseHelper(getApplicationContext());
        SQLiteDatabase db = dbh.getReadableDatabase();
        // The column order fixes the cursor indexes read below: 0 id, 1 name, 2 favourite flag, 3
        // image.
        Cursor c = db.rawQuery("SELECT CusRigId,CusRigname,isfavourite,CusRigImg FROM tblriggingcustom WHERE CusRigUserid=" + userId + " ORDER BY CusRigname ASC", null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    customRiggings.add(new ListData(c.getInt(0), c.getString(1),
                            c.getInt(2), c.getString(3)));
                } while (c.moveToNext());
            }
            // The cursor is closed before the database and helper that produced it.
            c.close();
        }
        db.close();
        dbh.close();

    }

    /**
     * Refills standardRiggings from RiggingStandard ordered by name. The query reads no image
     * column, so the fourth ListData value comes from imageSetting, which onCreate creates before
     * onResume first calls here.
     */
    private void loadStandardRiggings() {
        standardRiggings.clear();
        DatabaseHelper dbh = new DatabaseHelper(getApplicationContext());
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT Stanrigid,stanrigname,isfavourite FROM RiggingStandard ORDER BY stanrigname", null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    standardRiggings.add(new ListData(c.getInt(0), c.getString(1), c.getInt(2),imageSetting.getFilenameFor(c.getString(1))));
                } while (c.moveToNext());
            }
            c.close();
        }
        db.close();
        dbh.close();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: index 0 opens the add dialog, 1 the custom list and 2 the standard list
        // in the start adapter's click switch.
        startItems = new String[]{"Individual Item", getString(R.string.CUSTOM_RIGGING_TITLE), "Standard Riggings"};

        addItems = new String[]{"Add Custom Rigging"};


        setContentView(R.layout.rigging_viewlist);
        imageSetting = new StandardRiggingImageSetting();
        topLayout = (LinearLayout) findViewById(R.id.ll_top);
        // Hidden at first because the start menu has nothing to go back to.
        topLayout.setVisibility(View.GONE);
        prefs = getSharedPreferences("login_prefs", MODE_PRIVATE);
        // userId falls back to an empty string when no login has been stored.
        userId = prefs.getString("userId_key", "");

        String snippetMsg = "You do not have any items marked as Favorites.\n\nTo add a Favorite tap the ★ next to an item.";
        SpannableStringBuilder builder = new SpannableStringBuilder(snippetMsg);
        Bitmap add = BitmapFactory.decodeResource(getResources(), R.drawable.fav_item_off);
        ImageSpan imageSpan = new ImageSpan(RiggingViewListActivity.this, add);

        builder.setSpan(imageSpan, snippetMsg.indexOf("★"), snippetMsg.indexOf("★") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        riggingListView = (ListView) findViewById(R.id.rigging_view_list);
        standardListView = (ListView) findViewById(R.id.riggingview_list_standarditem);
        // Starts on the three-entry menu; the rigging lists are filled in onResume, which runs
        // before the user can open a sub-list.
        startAdapter = new RiggingStartAdapter(this, startItems, LOG_INPUT_TYPE.RiggingItem);
        riggingListView.setAdapter(startAdapter);

        //pinging the app usage
        AppUsagePingingSystem pingingSystem = new AppUsagePingingSystem(this);
        pingingSystem.execute("");
    }

    /**
     * Reloads the lists each time the activity comes back, so changes saved meanwhile appear.
     * Custom riggings are reloaded only with a non-empty access token. Notifying itemAdapter
     * redraws whichever sub-list is on screen; before any sub-list has been opened it is null and
     * nothing is notified.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadStandardRiggings();
        AccessToken accessToken = AccessToken.getInstance(this);
        if (!accessToken.getAccessToken().equals("")) {
            loadCustomRiggings();
        }
        if (itemAdapter != null) {
            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Menu adapter over a fixed label array. With type RiggingItem it shows the three-entry start
     * menu with arrows; with CustomRigging it shows the single add row with an add icon. Its click
     * handler changes the outer activity's visible lists and adapters.
     */
    private class RiggingStartAdapter extends BaseAdapter {
        private String[] items;
        private Activity activity;
        private LayoutInflater inflater;

        /**
         * Chooses both the row decoration and what a click does; the click switch handles only
         * RiggingItem and CustomRigging.
         */
        private LOG_INPUT_TYPE type;

        public RiggingStartAdapter(Activity act, String[] startItemsList, LOG_INPUT_TYPE listType) {
            items = startItemsList;
            activity = act;
            type = listType;
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position itself; the labels are read from items directly, not through
            // getItem.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View rowView, ViewGroup arg2) {
            StartItemViewHolder holder;

            // View-holder reuse: a row is inflated once and its child views are cached in the tag,
            // so recycled rows skip findViewById.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.rigging_start_list_item, null);
                holder = new StartItemViewHolder();
                holder.textView = (TextView) rowView.findViewById(R.id.TXV_TEXT);
                holder.arrowView = (ImageView) rowView.findViewById(R.id.IMV_ARROW);
                holder.iconView = (ImageView) rowView.findViewById(R.id.IMV_ICON);

                rowView.setTag(holder);
            } else {
                holder = (StartItemViewHolder) rowView.getTag();
            }

            holder.textView.setText(items[position]);
            // Both branches set both views, because a recycled row may still carry the other
            // mode's visibility.
            if (type == LOG_INPUT_TYPE.CustomRigging) {
                holder.arrowView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setBackgroundResource(R.drawable.log_additem_icon);
            } else {
                holder.arrowView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
            }

            // A new listener is set on every bind so it captures this row's position, replacing
            // the recycled row's old one.
            rowView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    switch (type) {
                        case RiggingItem:
                            switch (position) {
                                // Individual Item: favourite is reset to 0 and the add dialog
                                // opens with id 0 in RiggingItem mode.
                                case 0:
                                    RiggingViewListActivity.favourite = 0;
                                    AddCustomRiggingDialog addRiggingDialog = new AddCustomRiggingDialog(activity, 0, LOG_INPUT_TYPE.RiggingItem);
                                    addRiggingDialog.show();
                                    break;
                                case 1:
                                    // Custom Riggings requires login; guests get the login-needed
                                    // alert and the screen stays as it is.
                                    AccessToken accessToken = AccessToken.getInstance(RiggingViewListActivity.this);
                                    if (accessToken.getAccessToken().equals("")) {
                                        GuestModeAlertMessage guestAlert = new GuestModeAlertMessage(RiggingViewListActivity.this);
                                        guestAlert.cannotDoNeedsLogin();
                                        return;
                                    }
                                    if (RiggingDialog.rigging != null) {
                                        RiggingDialog.rigging.setTitleValue(getString(R.string.LOG_HEADING_CUSTOM_RIGGING));
                                    }
                                    // The custom view shows both lists at once: the add row in
                                    // riggingListView above the custom rows in standardListView.
                                    riggingListView.setVisibility(View.VISIBLE);
                                    topLayout.setVisibility(View.VISIBLE);
                                    standardListView.setVisibility(View.VISIBLE);

                                    startAdapter = new RiggingStartAdapter(RiggingViewListActivity.this, addItems, LOG_INPUT_TYPE.CustomRigging);
                                    riggingListView.setAdapter(startAdapter);
                                    // With no custom riggings the rigging list is hidden, only the
                                    // add row remains, and itemAdapter keeps its old value.
                                    if (customRiggings.size() > 0) {
                                        itemAdapter = new RiggingListAdapter(LOG_INPUT_TYPE.CustomRigging);
                                        standardListView.setAdapter(itemAdapter);
                                    } else {
                                        standardListView.setVisibility(View.GONE);
                                    }

                                    // Back header: restores the main title, hides the header and
                                    // rigging list, and rebuilds the start menu.
                                    topLayout.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            if (RiggingDialog.rigging != null) {
                                                RiggingDialog.rigging.setTitleValue(getString(R.string.LOG_HEADING_RIGGING));
                                            }
                                            topLayout.setVisibility(View.GONE);
                                            standardListView.setVisibility(View.GONE);
                                            riggingListView.setVisibility(View.VISIBLE);
                                            startAdapter = new RiggingStartAdapter(RiggingViewListActivity.this, startItems,
                                                    LOG_INPUT_TYPE.RiggingItem);
                                            riggingListView.setAdapter(startAdapter);
                                        }
                                    });
                                    break;
                                // Standard Riggings: unlike the custom view, the menu list is
                                // hidden, leaving only the header and the rigging rows.
                                case 2:

                                    if (RiggingDialog.rigging != null) {
                                        RiggingDialog.rigging.setTitleValue("Standard Riggings");
                                    }
                                    riggingListView.setVisibility(View.GONE);
                                    standardListView.setVisibility(View.VISIBLE);
                                    topLayout.setVisibility(View.VISIBLE);
                                    // An empty standard list hides standardListView too, so only
                                    // the header stays visible.
                                    if (standardRiggings.size() > 0) {
                                        itemAdapter = new RiggingListAdapter(LOG_INPUT_TYPE.StandardRigging);
                                        standardListView.setAdapter(itemAdapter);
                                    } else {
                                        standardListView.setVisibility(View.GONE);
                                    }

                                    topLayout.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            if (RiggingDialog.rigging != null) {
                                                RiggingDialog.rigging.setTitleValue(getString(R.string.LOG_HEADING_RIGGING));
                                            }
                                            topLayout.setVisibility(View.GONE);
                                            standardListView.setVisibility(View.GONE);
                                            riggingListView.setVisibility(View.VISIBLE);
                                            startAdapter = new RiggingStartAdapter(RiggingViewListActivity.this, startItems,
                                                    LOG_INPUT_TYPE.RiggingItem);
                                            riggingListView.setAdapter(startAdapter);
                                        }
                                    });
                                    break;
                            }
                            break;

                        // The add row of the custom view; position 0 is its only entry.
                        case CustomRigging:
                            if (position == 0) {
                                RiggingViewListActivity.favourite = 0;
                                AddCustomRiggingDialog dialog = new AddCustomRiggingDialog(RiggingStartAdapter.this.activity, 0, LOG_INPUT_TYPE.CustomRigging);
                                // After a save the custom list is reloaded from the database; a
                                // new adapter is bound and the list shown only when at least one
                                // rigging exists, so the list appears after the first one is
                                // added.
                                dialog.setOnSaveListener(new OnSaveListener() {

                                    @Override
                                    public void onValueSave(String... values) {
                                        loadCustomRiggings();
                                        if (customRiggings.size() > 0) {
                                            standardListView.setVisibility(View.VISIBLE);
                                            itemAdapter = new RiggingListAdapter(LOG_INPUT_TYPE.CustomRigging);
                                            standardListView.setAdapter(itemAdapter);
                                            // Redraws this menu adapter; the custom rows come from
                                            // the itemAdapter just bound.
                                            RiggingStartAdapter.this.notifyDataSetChanged();
                                        }

                                    }
                                });
                                dialog.show();
                            }
                            break;
                    }
                }
            });
            return rowView;
        }

        class StartItemViewHolder {
            TextView textView;
            ImageView arrowView, iconView;
        }

    }

    /**
     * Row adapter over customRiggings or standardRiggings, chosen once by type. Rows get a
     * favourite toggle, an edit button, and either a delete button (custom) or an info button
     * (standard, when a picture exists). Tapping a row hands the choice to RiggingDialog. Network
     * replies return through FavouriteToggleTask and DeleteRiggingTask, which update the database,
     * the list and the view.
     */
    private class RiggingListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private LOG_INPUT_TYPE type;

        public RiggingListAdapter(LOG_INPUT_TYPE riggingType) {
            inflater = LayoutInflater.from(RiggingViewListActivity.this);
            type = riggingType;
        }

        @Override
        public int getCount() {
            // Counts the list chosen by type; any other type gives an empty list.
            if (LOG_INPUT_TYPE.CustomRigging == type) {
                return customRiggings.size();
            } else if (LOG_INPUT_TYPE.StandardRigging == type) {
                return standardRiggings.size();
            }
            return 0;
        }

        @Override
        public ListData getItem(int arg0) {
            // Returns the object stored in the shared list, so changing its isFavourite changes
            // what the next redraw shows.
            if (LOG_INPUT_TYPE.CustomRigging == type) {
                return customRiggings.get(arg0);
            } else if (LOG_INPUT_TYPE.StandardRigging == type) {
                return standardRiggings.get(arg0);
            }
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View rowView, ViewGroup arg2) {
            RiggingItemViewHolder holder;

            if (rowView == null) {
                rowView = inflater.inflate(R.layout.rigging_list_item, null);
                holder = new RiggingItemViewHolder();
                holder.textView = (TextView) rowView.findViewById(R.id.TXV_TEXT);
                holder.favouriteImageButton = (ImageButton) rowView.findViewById(R.id.IMB_FAVORITE);
                holder.deleteImageButton = (ImageButton) rowView.findViewById(R.id.IMB_DELETE);
                holder.editImageButton = (ImageButton) rowView.findViewById(R.id.IMB_EDIT);
                holder.infoImageButton = (ImageButton) rowView.findViewById(R.id.IMB_INFO);
                rowView.setTag(holder);
            } else {
                holder = (RiggingItemViewHolder) rowView.getTag();
            }

            // Data read once per bind for the text and icons; the button handlers call
            // getItem(position) again at click time.
            final ListData item = getItem(position);
            String itemName = item.name;
            holder.textView.setText(itemName);
            // Set on every bind, so a recycled row shows normal text.
            holder.textView.setTypeface(null, Typeface.NORMAL);

            // Only 1 counts as a favourite; any other value shows the empty star.
            if (item.isFavourite == 1) {
                holder.favouriteImageButton.setImageResource(R.drawable.fav_item_on);
            } else {
                holder.favouriteImageButton.setImageResource(R.drawable.fav_item_off);
            }

            if (LOG_INPUT_TYPE.StandardRigging == type) {
                holder.deleteImageButton.setVisibility(View.GONE);


                // The info button appears only for a real file name: null, empty and the text
                // "null" all hide it.
                if (item.imageUrl != null && !(item.imageUrl.equals("")) && !(item.imageUrl.equals("null"))) {
                    holder.infoImageButton.setVisibility(View.VISIBLE);
                } else {
                    holder.infoImageButton.setVisibility(View.GONE);
                }

                holder.infoImageButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(RiggingViewListActivity.this, ToolRiggingDetailActivity.class);
                        intent.putExtra("rigging_filename", item.imageUrl);
                        // FLAG_ACTIVITY_NO_HISTORY keeps the detail screen out of the back stack
                        // once the user leaves it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                    }
                });
                // Standard favourite: guests are stopped first, then a connection is required. The
                // action is the opposite of the current flag, e.g. isFavourite 0 gives action 1,
                // sent as "add".
                holder.favouriteImageButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        AccessToken accessToken = AccessToken.getInstance(RiggingViewListActivity.this);
                        if (accessToken.getAccessToken().equals("")) {
                            GuestModeAlertMessage guestAlert = new GuestModeAlertMessage(RiggingViewListActivity.this);
                            guestAlert.cannotDoNeedsLogin();
                            return;
                        }

                        if (NetworkConnection.checkInternetConnection(RiggingViewListActivity.this)) {
                            ListData ld = getItem(position);
                            int action = ld.isFavourite == 1 ? 0 : 1;
                            int id = ld.id;
                            new FavouriteToggleTask(action, position).execute(String.valueOf(id));
                        } else {
                            Toast toast = Toast.makeText(RiggingViewListActivity.this, getString(R.string.INTERNET_CONNECTION), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 5, 5);
                            toast.show();
                        }
                    }
                });
            } else if (LOG_INPUT_TYPE.CustomRigging == type) {
                // Custom riggings have no info view; delete stays available.
                holder.infoImageButton.setVisibility(View.GONE);

                holder.deleteImageButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The delete is sent to the server first; the local row is removed only
                        // when onDeleteResult sees success.
                        if (NetworkConnection.checkInternetConnection(RiggingViewListActivity.this)) {
                            ListData ld = getItem(position);
                            int id = ld.id;
                            new DeleteRiggingTask(position).execute(String.valueOf(id));
                        } else {
                            Toast toast = Toast.makeText(RiggingViewListActivity.this, getString(R.string.INTERNET_CONNECTION), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 5, 5);
                            toast.show();
                        }
                    }
                });
                // Same toggle as for standard riggings, but the request goes to the custom
                // favourite URL that onPreExecute picks from this adapter's type.
                holder.favouriteImageButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        AccessToken accessToken = AccessToken.getInstance(RiggingViewListActivity.this);
                        if (accessToken.getAccessToken().equals("")) {
                            GuestModeAlertMessage guestAlert = new GuestModeAlertMessage(RiggingViewListActivity.this);
                            guestAlert.cannotDoNeedsLogin();
                            return;
                        }
                        ListData ld = getItem(position);
                        int action = ld.isFavourite == 1 ? 0 : 1;
                        int id = ld.id;

                        if (NetworkConnection.checkInternetConnection(RiggingViewListActivity.this)) {
                            new FavouriteToggleTask(action, position).execute(String.valueOf(id));
                        } else {
                            Toast toast = Toast.makeText(RiggingViewListActivity.this, getString(R.string.INTERNET_CONNECTION), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 5, 5);
                            toast.show();
                        }
                    }
                });
            }

            holder.editImageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Edit needs login.
                    AccessToken accessToken = AccessToken.getInstance(RiggingViewListActivity.this);
                    if (accessToken.getAccessToken().equals("")) {
                        GuestModeAlertMessage guestAlert = new GuestModeAlertMessage(RiggingViewListActivity.this);
                        guestAlert.cannotDoNeedsLogin();
                        return;
                    }
                    final ListData ld = getItem(position);
                    // favourite carries the row's current flag to the dialog about to open.
                    favourite = ld.isFavourite;

                    if (LOG_INPUT_TYPE.CustomRigging == type) {
                        // Editing a custom rigging passes its id; after a save the list is
                        // reloaded and rebound when not empty.
                        AddCustomRiggingDialog dialog = new AddCustomRiggingDialog(RiggingViewListActivity.this, ld.id, LOG_INPUT_TYPE.CustomRigging);
                        dialog.setOnSaveListener(new OnSaveListener() {

                            @Override
                            public void onValueSave(String... values) {
                                loadCustomRiggings();
                                if (customRiggings.size() > 0) {
                                    itemAdapter = new RiggingListAdapter(LOG_INPUT_TYPE.CustomRigging);
                                    standardListView.setAdapter(itemAdapter);
                                    RiggingListAdapter.this.notifyDataSetChanged();
                                }
                            }
                        });
                        dialog.show();
                    } else if (LOG_INPUT_TYPE.StandardRigging == type) {
                        favourite = ld.isFavourite;
                        // A standard rigging opens the same dialog in StandardRigging mode; after
                        // a save the screen moves to the freshly reloaded custom list.
                        AddCustomRiggingDialog dialog = new AddCustomRiggingDialog(RiggingViewListActivity.this, ld.id, LOG_INPUT_TYPE.StandardRigging);
                        dialog.setOnSaveListener(new OnSaveListener() {

                            @Override
                            public void onValueSave(String... values) {
                                showCustomRiggings();
                            }
                        });
                        dialog.show();
                    } else {
                        return;
                    }
                }
            });
            // Picking a row reports its name, its id as text and a source tag, "custom" or
            // "system", to RiggingDialog's listener, then closes that dialog if it is showing;
            // with no listener set the dialog is still closed.
            rowView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (RiggingDialog.onSaveListener != null) {
                        if (LOG_INPUT_TYPE.CustomRigging == type) {
                            RiggingDialog.onSaveListener.onValueSave(getItem(position).name, String.valueOf(getItem(position).id), "custom");
                        } else if (LOG_INPUT_TYPE.StandardRigging == type) {
                            RiggingDialog.onSaveListener.onValueSave(getItem(position).name, String.valueOf(getItem(position).id), "system");
                        }
                    }
                    if (RiggingDialog.rigging != null && RiggingDialog.rigging.isShowing()) {
                        RiggingDialog.rigging.dismiss();
                    }
                }
            });
            return rowView;
        }

        /**
         * Moves the screen into the custom rigging view with the same steps as menu entry 1, but
         * reloads customRiggings first.
         */
        private void showCustomRiggings() {
            if (RiggingDialog.rigging != null) {
                RiggingDialog.rigging.setTitleValue(getString(R.string.LOG_HEADING_CUSTOM_RIGGING));
            }
            loadCustomRiggings();
            riggingListView.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.VISIBLE);
            standardListView.setVisibility(View.VISIBLE);

            startAdapter = new RiggingStartAdapter(RiggingViewListActivity.this, addItems, LOG_INPUT_TYPE.CustomRigging);
            riggingListView.setAdapter(startAdapter);
            if (customRiggings.size() > 0) {
                itemAdapter = new RiggingListAdapter(LOG_INPUT_TYPE.CustomRigging);
                standardListView.setAdapter(itemAdapter);
            } else {
                standardListView.setVisibility(View.GONE);
            }

            // Back header, as in the start adapter: main title, hidden sub-list, rebuilt start
            // menu.
            topLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (RiggingDialog.rigging != null) {
                        RiggingDialog.rigging.setTitleValue(getString(R.string.LOG_HEADING_RIGGING));
                    }
                    topLayout.setVisibility(View.GONE);
                    standardListView.setVisibility(View.GONE);
                    riggingListView.setVisibility(View.VISIBLE);
                    startAdapter = new RiggingStartAdapter(RiggingViewListActivity.this, startItems,
                            LOG_INPUT_TYPE.RiggingItem);
                    riggingListView.setAdapter(startAdapter);
                }
            });
        }

        /**
         * Applies a favourite change after the server reply. On success "1" it flips the flag in
         * the matching table and in the ListData, then redraws. The stored value is worked out
         * from the row's current flag, so FavouriteToggleTask first sets that flag back to its
         * state before the request. A null result is ignored; other replies or bad JSON end in an
         * error toast.
         */
        private synchronized void onFavouriteResult(String result, int position) {
            if (result != null) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    if (jObject.getString("success").equals("1")) {
                        if (LOG_INPUT_TYPE.CustomRigging == type) {
                            ListData ld = getItem(position);
                            int action = ld.isFavourite == 1 ? 0 : 1;
                            int id = ld.id;
                            ContentValues data = new ContentValues();
                            data.put("isfavourite", action);

                            DatabaseHelper dbh = new DatabaseHelper(getApplicationContext());
                            SQLiteDatabase db = dbh.getWritableDatabase();
                            // Only the isfavourite column of the row with this id changes.
                            db.update("tblriggingcustom", data, "CusRigId=" + id, null);
                            db.close();
                            dbh.close();

                            // The in-memory flag is flipped the same way, so list and table agree
                            // without a reload.
                            ld.isFavourite = ld.isFavourite == 1 ? 0 : 1;
                            // itemAdapter may be a different adapter than this one, since a later
                            // switch replaces it; it is the one bound to the screen.
                            if (itemAdapter == null) return;
                            itemAdapter.notifyDataSetChanged();

                        } else if (LOG_INPUT_TYPE.StandardRigging == type) {
                            ListData ld = getItem(position);
                            int action = ld.isFavourite == 1 ? 0 : 1;
                            int id = ld.id;
                            ContentValues data = new ContentValues();
                            data.put("isfavourite", action);

                            DatabaseHelper dbh = new DatabaseHelper(getApplicationContext());
                            SQLiteDatabase db = dbh.getWritableDatabase();
                            db.update("RiggingStandard", data, "Stanrigid=" + id, null);
                            db.close();
                            dbh.close();

                            ld.isFavourite = ld.isFavourite == 1 ? 0 : 1;
                            if (itemAdapter == null) return;
                            itemAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast toast = Toast.makeText(RiggingViewListActivity.this, jObject
                                .getString("Connection or Server error, State of rigging favorite not changed."), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 5, 5);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast toast = Toast.makeText(RiggingViewListActivity.this, "Connection or Server error, State of rigging favorite not changed.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 5, 5);
                    toast.show();
                }
            }
        }

        /**
         * Applies a confirmed delete: removes the row from tblriggingcustom, reports it to
         * RiggingDialog's listener when it is the log screen's chosen rigging, drops it from
         * customRiggings and redraws. Deleting the last one also hides the rigging list. A failure
         * or bad JSON shows a toast and keeps the row; a null result does nothing.
         */
        private void onDeleteResult(String result, int position) {
            if (result != null) {
                try {
                    JSONObject jObject = new JSONObject(result);

                    if (jObject.getString("success").equals("1")) {
                        ListData ld = getItem(position);
                        DatabaseHelper dbh = new DatabaseHelper(RiggingViewListActivity.this);
                        SQLiteDatabase db = dbh.getWritableDatabase();
                        String deleteSql = "DELETE FROM tblriggingcustom WHERE CusRigId=" + ld.id + ";";
                        db.execSQL(deleteSql);
                        db.close();
                        dbh.close();

                        if (LogFishActivity.fishLogSaveList.get(LogFishActivity.selectedRigPos) != null) {
                            if (LogFishActivity.fishLogSaveList.get(LogFishActivity.selectedRigPos) != null) {
                                // The stored choice is text and is parsed as an int to compare
                                // with the deleted id; a match is reported with an empty name.
                                int id = Integer.parseInt(LogFishActivity.fishLogSaveList.get(LogFishActivity.selectedRigPos));
                                if (id == ld.id && RiggingDialog.onSaveListener != null) {
                                    RiggingDialog.onSaveListener.onValueSave("", String.valueOf(ld.id), "custom");
                                }
                            }
                        }
                        // position is the index DeleteRiggingTask looked up again, so the element
                        // removed is the one deleted on the server.
                        customRiggings.remove(position);
                        if (customRiggings.size() != 0) {
                            notifyDataSetChanged();
                        } else {
                            notifyDataSetChanged();
                            standardListView.setVisibility(View.GONE);
                        }
                    } else {
                        Toast toast = Toast.makeText(RiggingViewListActivity.this, "Connection or Server error, Custom rigging did not delete.", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 5, 5);
                        toast.show();
                    }
                } catch (JSONException e) {
                    Toast toast = Toast.makeText(RiggingViewListActivity.this, "Connection or Server error, Custom rigging did not delete.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 5, 5);
                    toast.show();
                }
            }
        }

        /**
         * Sends one favourite add or remove for the row at position. onPreExecute picks the URL
         * and parameters from the adapter's type, doInBackground adds the id passed to execute and
         * calls the web service, and onPostExecute applies the reply. AsyncTask runs onPreExecute
         * before doInBackground, which needs the arrays built there.
         */
        private class FavouriteToggleTask extends AsyncTask<String, Void, String> {

            /**
             * 1 adds a favourite, 0 removes it.
             */
            private int favouriteAction;
            private String url;
            /**
             * Built in onPreExecute; in both modes index 1 is the rigging id, filled in
             * doInBackground.
             */
            private String[] paramNames, paramValues;
            /**
             * Row index at click time, used again when the reply arrives.
             */
            private int position;

            public FavouriteToggleTask(int action, int itemPosition) {
                this.favouriteAction = action;
                this.position = itemPosition;
            }

            @Override
            protected String doInBackground(String... arg0) {
                // Index 1 is IDRigging for standard riggings and CusRigId for custom ones.
                paramValues[1] = arg0[0];
                NetworkConnection nc = new NetworkConnection(RiggingViewListActivity.this);
                // Blocking network call off the main thread; the raw reply text is handed to
                // onPostExecute.
                return nc.webServiceCallURL(url, paramNames, paramValues, true);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // onPostExecute runs on the main thread, so the list and its views can be changed
                // from here. The row starts from the state this request was built on, so a success
                // applies the value that was sent, and any other result restores the earlier flag.
                ListData ld = getItem(position);
                int previous = ld.isFavourite;
                // Puts the flag at the opposite of the action, because onFavouriteResult flips the
                // current flag. Example: action 1 sets it to 0, and a success flips it to 1 and
                // stores 1.
                ld.isFavourite = favouriteAction == 1 ? 0 : 1;
                onFavouriteResult(result, position);
                // After a failed or ignored reply the flag is still the opposite of the action,
                // e.g. 0 for action 1, so previous is put back.
                if (ld.isFavourite != favouriteAction) {
                    ld.isFavourite = previous;
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Standard favourites send a word instead of a number: 1 becomes "add", 0 becomes
                // "delete"; the user id goes last.
                if (LOG_INPUT_TYPE.StandardRigging == type) {
                    url = ConstantURL.STANDARD_RIGGING_FAVOURITE_URL;
                    paramNames = new String[]{"action", "IDRigging", "IDUser"};
                    paramValues = new String[3];
                    if (favouriteAction == 1) {
                        paramValues[0] = "add";
                    } else if (favouriteAction == 0) {
                        paramValues[0] = "delete";
                    }
                    paramValues[2] = userId;
                } else if (LOG_INPUT_TYPE.CustomRigging == type) {
                    // Custom favourites send the numeric flag and the rigging id, with no user id.
                    url = ConstantURL.CUSTOM_RIGGING_FAVOURITE_URL;
                    paramNames = new String[]{"isfavourite", "CusRigId"};
                    paramValues = new String[2];
                    paramValues[0] = String.valueOf(favouriteAction);
                }
            }
        }

        /**
         * Sends a delete for one custom rigging. The ListData is captured when the task is built,
         * so the reply is matched to that object rather than to a position that earlier deletes
         * can shift.
         */
        private class DeleteRiggingTask extends AsyncTask<String, Void, String> {

            private String[] paramNames;
            private String[] paramValues;
            private int position;
            private ListData item;

            public DeleteRiggingTask(int itemPosition) {
                paramValues = new String[1];
                this.position = itemPosition;
                // Read at construction, on the main thread, before the list can change.
                this.item = getItem(itemPosition);
            }

            @Override
            protected String doInBackground(String... arg0) {
                // The only parameter is the rigging id passed to execute.
                paramValues[0] = arg0[0];
                NetworkConnection nc = new NetworkConnection(RiggingViewListActivity.this);
                return nc.webServiceCallURL(ConstantURL.DELETE_CUSTOM_RIGGING_URL, paramNames, paramValues, true);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Runs on the main thread with the raw response, which can be null. Earlier
                // deletes may have moved the row, so it is found again.
                int index = customRiggings.indexOf(item);
                // A row that is already gone drops the reply.
                if (index != -1)
                    onDeleteResult(result, index);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Set here so it exists before doInBackground sends it.
                paramNames = new String[]{"CusRigId"};
            }
        }

        /**
         * Cached child views of one rigging row.
         */
        private class RiggingItemViewHolder {
            TextView textView;
            ImageButton editImageButton, deleteImageButton, infoImageButton, favouriteImageButton;
        }
    }

}
