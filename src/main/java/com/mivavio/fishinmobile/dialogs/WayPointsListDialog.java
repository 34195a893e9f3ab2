/*
 * Shows a dialog that lists either saved waypoints or strike markers. The rows are read from a
 * local SQLite database on a background task and bound to a ListView through an inner adapter. The
 * constructor uses the list type to set the header texts and start the matching load task, whose
 * onPostExecute installs a new adapter. Each row can delete its record, and waypoint rows can also
 * be edited. Both actions open a nested dialog that writes to the database and then reruns the
 * load task to rebuild the list. Tapping a row sends its id through the OnSaveListener and closes
 * both this dialog and the parent dialog.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.MapUtils;
import com.mivavio.fishinmobile.utils.OnSaveListener;
import com.mivavio.fishinmobile.utils.WayPointsData;

import java.util.ArrayList;
import java.util.List;

public class WayPointsListDialog extends Dialog {
    private ListView waypointList;
    private LinearLayout topLayout;
    private Context context;
    private Button closeButton;
    private TextView returnText, titleText;

    /**
     * The row delete and edit handlers share this helper. Each opens a writable database into the
     * database field, uses it, then closes both. The load tasks create their own helper instead of
     * using this one.
     */
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * Set once in the constructor. It decides which load task runs, which table a delete targets,
     * and whether the edit button is shown.
     */
    private LocationList listType;
    /**
     * The parent dialog is dismissed together with this one when a row is tapped. The delete and
     * edit fields hold the most recently opened nested dialog so that its buttons can dismiss it.
     */
    private Dialog parentDialog, deleteDialog, editDialog;
    /**
     * May stay null; every call site checks it first. It receives "Delete" after a waypoint
     * delete, "Edit" after a waypoint edit, or the row's id when a row is tapped.
     */
    private OnSaveListener saveListener;
    private Location location;
    private TextView messageText;

    /**
     * Striker reads the StrickMarkertbl table and WayPoint reads the SingleWayPointtbl table. Both
     * use the same adapter and row layout.
     */
    public enum LocationList {
        Striker, WayPoint;
    }

    public void setOnSaveListener(OnSaveListener saveListener) {
        this.saveListener = saveListener;
    }

    /**
     * The content view must be set before the findViewById calls, because those lookups search the
     * inflated layout. A missing id would return null and the following listener call would throw.
     */
    public WayPointsListDialog(Context context, LocationList listType, Dialog parentDialog) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.listType = listType;
        this.parentDialog = parentDialog;
        setContentView(R.layout.waypoints);

        dbHelper = new DatabaseHelper(this.context);

        topLayout = findViewById(R.id.ll_top);
        // Tapping the top area closes only this dialog; the parent dialog stays open.
        topLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();

            }
        });

        returnText = findViewById(R.id.TXV_TEXT_RETURN);
        titleText = findViewById(R.id.TXV_TITLE);
        waypointList = findViewById(R.id.LSV_WAYPOINTS);

        waypointList.setFocusable(true);
        waypointList.setClickable(true);
        waypointList.setCacheColorHint(0);

        closeButton = findViewById(R.id.BTN_CLOSE);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                closeButton.requestFocus();
                dismiss();
            }
        });

        // Only the Striker branch changes the title, so the waypoint title comes from the layout.
        // A null listType matches neither branch, no task starts, and the list stays empty.
        if (LocationList.WayPoint == listType) {
            returnText.setText("Return to filter");
            new WayPointLoadTask().execute();
        } else if (LocationList.Striker == listType) {
            titleText.setText("Strikemarkers");
            returnText.setText("Return to filter");
            new StrikerMarkerLoadTask().execute();
        }
    }

    /**
     * Reads every row of the waypoint table in doInBackground, off the UI thread. The collected
     * list then goes to a new adapter in onPostExecute, which runs on the UI thread. Rerunning the
     * task after an edit or delete creates a new instance with an empty points list, so rows are
     * never appended twice.
     */
    private class WayPointLoadTask extends AsyncTask<String, Object, String> {

        ArrayList<WayPointsData> points = new ArrayList<>();
        /**
         * These names must match the table's columns. getColumnIndex returns -1 for an unknown
         * name, and getString with that index would throw.
         */
        String pointNameColumn = "pointName";
        String latitudeColumn = "latitude";
        String longitudeColumn = "longitude";
        String latitudeDirectionColumn = "latitudeDirection";
        String longitudeDirectionColumn = "longitudeDirection";
        String pointIdColumn = "PointId";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Uses a separate helper rather than the dialog's field, and closes the database and
            // helper before returning.
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Passing null for every argument selects all columns and all rows, with no ordering.
            Cursor cursor = db.query("SingleWayPointtbl", null, null, null, null, null, null);
            if (cursor != null) {
                // moveToFirst returns false on an empty table. The loop is then skipped and the
                // adapter receives an empty list.
                if (cursor.moveToFirst()) {
                    do {
                        WayPointsData data = new WayPointsData();
                        data.setPointName(cursor.getString(cursor.getColumnIndex(pointNameColumn)));
                        data.setLatitude(cursor.getString(cursor.getColumnIndex(latitudeColumn)));
                        data.setLongitude(cursor.getString(cursor.getColumnIndex(longitudeColumn)));
                        data.setLatDir(cursor.getString(cursor.getColumnIndex(latitudeDirectionColumn)));
                        data.setLonDir(cursor.getString(cursor.getColumnIndex(longitudeDirectionColumn)));
                        data.setPointId(cursor.getString(cursor.getColumnIndex(pointIdColumn)));
                        points.add(data);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            db.close();
            dbHelper.close();
            // The return value is not used; onPostExecute reads the points field that this method
            // filled.
            return null;
        }

        @Override
        protected void onPostExecute(String temp) {

            // Every reload replaces the ListView's adapter with a new one built on this task's
            // list.
            WayPointsAdapter wayPointsAdapter = new WayPointsAdapter(points);
            waypointList.setAdapter(wayPointsAdapter);
            super.onPostExecute(temp);
        }

        @Override
        protected void onProgressUpdate(Object... values) {

        }
    }

    /**
     * Follows the same load pattern for the strike marker table. Marker columns are mapped onto
     * WayPointsData fields so the shared adapter can display them.
     */
    private class StrikerMarkerLoadTask extends AsyncTask<Void, Void, Void> {

        ArrayList<WayPointsData> points = new ArrayList<>();
        String markerIdColumn = "MarkerId";
        String markerLatitudeColumn = "Markerlat";
        String markerLongitudeColumn = "Markerlon";
        String markerDateColumn = "MarkerDate";
        String strikerMarkerTable = "StrickMarkertbl";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(strikerMarkerTable, null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        WayPointsData data = new WayPointsData();
                        data.setLatitude(cursor.getString(cursor.getColumnIndex(markerLatitudeColumn)));
                        data.setPointId(cursor.getString(cursor.getColumnIndex(markerIdColumn)));
                        data.setLongitude(cursor.getString(cursor.getColumnIndex(markerLongitudeColumn)));
                        // The marker date is stored as the point name, so each row shows the date.
                        // Direction fields stay unset for markers.
                        data.setPointName(cursor.getString(cursor.getColumnIndex(markerDateColumn)));
                        points.add(data);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            db.close();
            dbHelper.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void temp) {

            super.onPostExecute(temp);
            WayPointsAdapter wayPointsAdapter = new WayPointsAdapter(points);
            waypointList.setAdapter(wayPointsAdapter);
        }
    }

    /**
     * Wraps the list passed in by a load task. It keeps a reference to that list without copying
     * it.
     */
    private class WayPointsAdapter extends BaseAdapter {
        private ArrayList<WayPointsData> points = new ArrayList<>();

        public WayPointsAdapter(ArrayList<WayPointsData> points) {
            this.points = points;
        }

        @Override
        public WayPointsData getItem(int position) {
            return this.points.get(position);
        }

        @Override
        public int getCount() {
            return this.points.size();
        }

        /**
         * The row position serves as the item id, so ids are not stable across reloads.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches the child views of a row so recycled rows skip the findViewById lookups.
         */
        private class ViewHolder {
            TextView waypointText;
            ImageView editButton, deleteButton;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row reuses its holder. The listeners below are set again on every call,
            // so they always capture the current position.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.waypoint_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.waypointText = convertView.findViewById(R.id.waypointText);
                viewHolder.deleteButton = convertView.findViewById(R.id.deleteWayPoint);
                viewHolder.editButton = convertView.findViewById(R.id.EditWayPoint);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.waypointText.setText(points.get(position).getPointName());
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A new dialog is created on each tap, replacing the previous reference in the
                    // field.
                    deleteDialog = new Dialog(context, R.style.CustomDialog);
                    deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    deleteDialog.setCancelable(true);
                    deleteDialog.setContentView(R.layout.map_attention);

                    messageText = deleteDialog.findViewById(R.id.TXV_TEXT_RETURN);
                    // For strike markers the quoted name is the marker date, because of how the
                    // marker loader fills the point name.
                    messageText.setText("This action will permanently delete the waypoint '" + points.get(position).getPointName() + "' Are you sure you want to delete this waypoint?");

                    Button save_button = deleteDialog.findViewById(R.id.BTN_SAVE);
                    Button cancel_button = deleteDialog.findViewById(R.id.BTN_CANCEL);
                    // The dialog is shown before its buttons get listeners. Clicks are handled
                    // later on the UI thread, so the listeners are in place by then.
                    deleteDialog.show();

                    save_button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (points.get(position) != null) {

                                database = dbHelper.getWritableDatabase();

                                if (listType == LocationList.WayPoint) {
                                    // Deletes the rows whose PointId equals the id that the load
                                    // task read from the PointId column.
                                    database.delete("SingleWayPointtbl", "PointId = " + points.get(position).getPointId(), null);
                                    database.close();
                                    dbHelper.close();

                                    if (saveListener != null) {

                                        saveListener.onValueSave("Delete");
                                    }

                                    // The reload replaces the adapter once its background read
                                    // finishes. Until then, the notifyDataSetChanged call below
                                    // redraws the current list, which still contains the deleted
                                    // row.
                                    new WayPointLoadTask().execute();
                                } else {
                                    // Deleting a strike marker reloads the list but does not
                                    // notify saveListener.
                                    database.delete("StrickMarkertbl", "MarkerId=" + points.get(position).getPointId(), null);
                                    database.close();
                                    dbHelper.close();

                                    new StrikerMarkerLoadTask().execute();
                                }
                            }
                            notifyDataSetChanged();

                            if (deleteDialog != null && deleteDialog.isShowing()) {

                                deleteDialog.dismiss();
                            }

                        }

                    });
                    cancel_button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (deleteDialog != null && deleteDialog.isShowing()) {

                                deleteDialog.dismiss();
                            }

                        }
                    });

                }
            });

            // Editing is offered only for waypoints; strike marker rows hide the button.
            if (listType == LocationList.WayPoint) {
                viewHolder.editButton.setVisibility(View.VISIBLE);

                viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        editDialog = new Dialog(context, R.style.CustomDialog);
                        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        editDialog.setCancelable(true);
                        editDialog.setContentView(R.layout.waypoint_edit);

                        final EditText name = editDialog.findViewById(R.id.EDT_WAYPOINT_NAME);
                        final EditText latDir = editDialog.findViewById(R.id.EDT_LAT_DIR);
                        final EditText latDeg = editDialog.findViewById(R.id.EDT_LAT_DEGREE);
                        final EditText latMin = editDialog.findViewById(R.id.EDT_LAT_MIN);
                        final EditText latSec = editDialog.findViewById(R.id.EDT_LAT_SEC);

                        final EditText longDir = editDialog.findViewById(R.id.EDT_LONG_DIR);
                        final EditText longDeg = editDialog.findViewById(R.id.EDT_LONG_DEGREE);
                        final EditText longMin = editDialog.findViewById(R.id.EDT_LONG_MIN);
                        final EditText longSec = editDialog.findViewById(R.id.EDT_LONG_SEC);

                        Button save = editDialog.findViewById(R.id.BTN_SAVE);
                        Button cancel = editDialog.findViewById(R.id.BTN_CANCEL);

                        name.setText(points.get(position).getPointName());

                        location = new Location("Android");

                        String lat = points.get(position).getLatitude();
                        String lon = points.get(position).getLongitude();

                        // A value that fails to parse stays 0.0 and is shown as 0 degrees N or E.
                        double latval = 0.0, lonval = 0.0;
                        try {
                            latval = Double.parseDouble(lat);
                        } catch (NumberFormatException ignored) {
                        }
                        try {
                            lonval = Double.parseDouble(lon);
                        } catch (NumberFormatException ignored) {
                        }

                        String latDir_val = "N";
                        String longDir_val = "E";

                        // Latitude is clamped to the range -90 to 90, and the sign gives the
                        // direction. For example, -95.5 becomes -90 with direction S. Longitude
                        // below uses the same scheme with the range -180 to 180 and directions E
                        // or W.
                        if (latval >= 0) {

                            latval = Math.min(latval, 90);
                            latDir_val = "N";
                        } else {

                            latval = Math.max(latval, -90);
                            latDir_val = "S";
                        }

                        latDir.setText(latDir_val);

                        if (lonval >= 0) {

                            lonval = Math.min(lonval, 180);
                            longDir_val = "E";
                        } else {

                            lonval = Math.max(lonval, -180);
                            longDir_val = "W";
                        }

                        longDir.setText(longDir_val);

                        // The absolute value is converted because the direction is shown in its
                        // own field. FORMAT_SECONDS produces degrees:minutes:seconds, so 45.5125
                        // gives 45, 30 and 45 (0.5125 × 60 = 30.75 minutes, and 0.75 × 60 = 45
                        // seconds).
                        String latVal = Location.convert(Math.abs(latval), Location.FORMAT_SECONDS);
                        String longVal = Location.convert(Math.abs(lonval), Location.FORMAT_SECONDS);

                        // Split "degrees:minutes:seconds" into the separate fields
                        String[] latSplit = latVal.split(":");

                        // Part 0 fills the degrees field and part 1 the minutes field. Any later
                        // part goes to the seconds field.
                        for (int i = 0; i < latSplit.length; i++) {

                            if (i == 0) {

                                latDeg.setText(latSplit[i]);
                            } else if (i == 1) {

                                latMin.setText(latSplit[i]);
                            } else {

                                latSec.setText(latSplit[i]);
                            }
                        }

                        String[] longSplit = longVal.split(":");

                        for (int i = 0; i < longSplit.length; i++) {

                            if (i == 0) {

                                longDeg.setText(longSplit[i]);
                            } else if (i == 1) {

                                longMin.setText(longSplit[i]);
                            } else {

                                longSec.setText(longSplit[i]);
                            }
                        }
                        editDialog.show();

                        save.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Opened before the name is checked so that the empty-name branch
                                // has a database to close.
                                database = dbHelper.getWritableDatabase();

                                String wayPointName = name.getText().toString().trim();

                                MapUtils mapUtils = new MapUtils(context);
                                // The result is read by position: index 0 is latitude as a Double,
                                // 1 its direction, 2 longitude as a Double, and 3 its direction. A
                                // different element type would make the casts below throw.
                                List coordinates = mapUtils.getCoordinates(latDir, latDeg, latMin, latSec, longDir, longDeg, longMin, longSec);

                                double latitude = (Double) coordinates.get(0);
                                String latitudeDirection = (String) coordinates.get(1);
                                double longitude = (Double) coordinates.get(2);
                                String longitudeDirection = (String) coordinates.get(3);

                                if (points.get(position) == null) {

                                    notifyDataSetChanged();

                                    if (editDialog != null && editDialog.isShowing()) {

                                        editDialog.dismiss();
                                    }
                                }

                                // The trimmed name must be non-empty; a name of only spaces takes
                                // the toast branch.
                                if (wayPointName.length() > 0) {

                                    database = dbHelper.getWritableDatabase();


                                    // Single quotes in the name are doubled so they stay inside
                                    // the SQL string literal, so Bob's Cove is written as Bob''s
                                    // Cove. The coordinates are written in Java's default
                                    // double-to-string form.
                                    String updateSQL = "UPDATE SingleWayPointtbl " +
                                            "SET pointName='" + wayPointName.replace("'", "''") + "', " +
                                            "latitude='" + latitude + "', " +
                                            "longitude='" + longitude + "', " +
                                            "latitudeDirection='" + latitudeDirection + "', " +
                                            "longitudeDirection='" + longitudeDirection + "' " +
                                            "WHERE PointId=" + points.get(position).getPointId() + ";";

                                    database.execSQL(updateSQL);
                                    database.close();
                                    dbHelper.close();

                                    // Starts the reload before notifying the listener. The
                                    // listener therefore runs while the background read is still
                                    // pending.
                                    new WayPointLoadTask().execute();

                                    if (saveListener != null) {

                                        saveListener.onValueSave("Edit");
                                    }

                                    notifyDataSetChanged();

                                    if (editDialog != null && editDialog.isShowing()) {

                                        editDialog.dismiss();
                                    }

                                } else {
                                    // With an empty name the database is closed and only a toast
                                    // is shown. The edit dialog stays open so the user can correct
                                    // the value.
                                    database.close();
                                    dbHelper.close();
                                    Toast.makeText(context, "Please enter a valid value", Toast.LENGTH_LONG).show();
                                }


                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (editDialog != null && editDialog.isShowing()) {

                                    editDialog.dismiss();
                                }

                            }
                        });
                    }
                });
            } else if (listType == LocationList.Striker) {
                viewHolder.editButton.setVisibility(View.GONE);
            }

            // A row tap sends the row's id for both list types; for strike markers this is the
            // MarkerId. Both dialogs are then closed.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (saveListener != null) {

                        if (LocationList.WayPoint == listType) {

                            saveListener.onValueSave(points.get(position).getPointId());

                        } else if (LocationList.Striker == listType) {

                            saveListener.onValueSave(points.get(position).getPointId());
                        }
                    }

                    if (WayPointsListDialog.this != null
                            && WayPointsListDialog.this.isShowing()) {

                        WayPointsListDialog.this.dismiss();
                    }
                    // Dismissed unconditionally, so the parentDialog passed to the constructor
                    // must not be null.
                    parentDialog.dismiss();
                }
            });
            return convertView;
        }
    }
}
