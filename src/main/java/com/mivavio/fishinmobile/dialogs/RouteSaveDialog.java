/*
 * A dialog that creates or edits one saved route: a name plus a '#'-separated list of coordinates,
 * stored in a row of WayPointtbl. The constructor first fills five parallel lists, either from the
 * database row (routeId > 0) or with empty defaults. It then builds a two-row list: row 0 opens a
 * name dialog that writes back into those lists, and row 1 launches RoutesActivity with the
 * current points. The static points list is reset by the constructor and read at save time, so
 * coordinates must be added to it while this dialog is open. Saving runs an UPDATE or an INSERT
 * and then notifies the registered OnSaveListener.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.RoutesActivity;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.OnSaveListener;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class RouteSaveDialog extends Dialog{

    private ListView routeList;
    private RouteFieldAdapter adapter;
    /**
     * Parallel per-row lists indexed by list position (0 = name, 1 = waypoints). titles, hints and
     * icons hold display data, contents holds the value shown, and names holds the value passed on
     * to RoutesActivity.
     */
    private ArrayList<String> titles = new ArrayList<String>();
    private ArrayList<String> hints = new ArrayList<String>();
    private ArrayList<String> contents = new ArrayList<String>();
    private ArrayList<String> names = new ArrayList<String>();
    private ArrayList<Integer> icons = new ArrayList<Integer>();
    private Button yesButton;
    private Button noButton;
    private Context context;
    /**
     * Joined coordinate text built from points at save time, before the LatLng formatting
     * characters are stripped.
     */
    private String pointsText = "";
    private DatabaseHelper databaseHelper;
    private SQLiteDatabase database;
    /**
     * Public and static, so these are reachable without a reference to a dialog instance; the
     * constructor replaces points with a new empty list each time a dialog is built.
     */
    public static TextView waypointDescTextView;
    public static ArrayList<LatLng> points;
    private String routeName;
    private String routePoints;
    /**
     * Final coordinate string written to PointsValue. It is set from the database when editing,
     * and replaced from points when points is non-empty at save time.
     */
    String pointsValue = "";
    public OnSaveListener onSaveListener;
    /**
     * Primary key of the row being edited; 0 or less means a new route is inserted.
     */
    private int routeId;

    public RouteSaveDialog(Context context,int routeId) {
        super(context);
        this.context = context;
        this.routeId = routeId;
        points = new ArrayList<>();

        // The lists must be filled before the adapter is created, since getCount and getView read
        // them.
        if (routeId > 0) {
            loadRouteFromDb();
        } else {
            setDefaultValues();
        }

        setContentView(R.layout.route_new);

        noButton = (Button) findViewById(R.id.BTN_NO_ALERT);
        noButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();
            }
        });

        yesButton = (Button) findViewById(R.id.BTN_YES_ALERT);
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // A route name is required. It is set only by the name dialog or by loading an
                // existing row, so a new route without a name is rejected in the else branch.
                if (routeName != null) {
                    // With no points collected, an already stored value (from editing) is kept; a
                    // new route with neither is rejected and the dialog stays open.
                    if (points.size() < 1) {

                        if(pointsValue== null || pointsValue.equals("")) {
                            Toast.makeText(context, "Please Enter the Waypoints", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // Joins the points with '#', then strips the 'lat/lng:' prefix, brackets and
                    // spaces that LatLng.toString adds. For example, two points give
                    // '1.5,2.0#3.0,4.0'.
                    if(points.size()>=1){
                        for(int  i = 0; i < points.size() ; i++) {

                            if(i == points.size() -1)
                                pointsText += points.get(i);
                            else
                                pointsText += points.get(i) + "#";

                        }

                        pointsValue = pointsText;
                        pointsValue = pointsValue.replace("lat/lng:","").replace("(","").replace(")","").replace(" ","");
                    }
                    databaseHelper = new DatabaseHelper(context);
                    database = databaseHelper.getWritableDatabase();
                    String sqlQuery;
                    if (routeId > 0) {
                        // Single quotes are doubled so that names and values containing an
                        // apostrophe stay inside the SQL string literal.
                        sqlQuery = "UPDATE WayPointtbl SET PointName='" + routeName.replace("'", "''") + "', PointsValue='" + pointsValue.replace("'", "''") + "' WHERE PointsId=" + routeId;
                    } else {
                        sqlQuery = "INSERT INTO WayPointtbl ( PointName,PointsValue ) VALUES ( '" + routeName.replace("'", "''") + "','" + pointsValue.replace("'", "''") + "' );";
                    }
                    database.execSQL(sqlQuery);
                    database.close();
                    databaseHelper.close();
                    // Clearing the shared static list means later saves start without these
                    // coordinates.
                    points.clear();
                    Toast.makeText(context, "Waypoint saved", Toast.LENGTH_LONG).show();
                    if (onSaveListener != null) {
                        // The single-space argument carries no data; the listeners in RoutesDialog
                        // ignore it and only reload the route list.
                        onSaveListener.onValueSave(" ");
                    }

                }
                else{
                    Toast.makeText(context, "Please Enter the Name of Route", Toast.LENGTH_LONG).show();
                    return;
                }
                // Reached only after a save, because both validation branches return and keep the
                // dialog open.
                dismiss();
            }
        });
        routeList = (ListView) findViewById(R.id.newRoute);
        adapter = new RouteFieldAdapter();
        routeList.setAdapter(adapter);
        routeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Row 0 edits the name. The callback replaces index 0 of names and contents and
                // refreshes the list, so the name shows instead of the hint.
                if (position == 0) {
                    RouteNameDialog routeNameDialog = new RouteNameDialog(context);

                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(routeNameDialog.getWindow().getAttributes());
                    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    routeNameDialog.getWindow().setAttributes(layoutParams);

                    routeNameDialog.setOnSaveListener(new OnSaveListener() {

                        public void onValueSave(String... values) {
                            routeName = values[0];
                            names.remove(position);
                            contents.remove(position);
                            names.add(position, values[0]);
                            contents.add(position, values[0]);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    routeNameDialog.show();
                } else if (position == 1) {
                    // For an existing route, routePoints already holds the stored value; for a new
                    // one it is rebuilt from the current points.
                    if (routeId <= 0) {
                        routePoints = buildPointsString();
                    }
                    Intent intent = new Intent(context, RoutesActivity.class);
                    intent.putExtra("points", routePoints);
                    // position - 1 is index 0, the route name, which is sent along with the
                    // points.
                    intent.putExtra("waypointname", names.get(position - 1));
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Uses the same join-and-strip as the save handler but on a local string, so repeated calls
     * start from empty each time.
     */
    private String buildPointsString() {

        String pointsText = "";

        for (int i = 0; i < points.size(); i++) {
            if (i == points.size() - 1)
                pointsText += points.get(i);
            else
                pointsText += points.get(i) + "#";
        }

        // Code to remove unwanted patterns
        return pointsText.replace("lat/lng:", "").replace("(", "").replace(")", "").replace(" ", "");
    }

    /**
     * Sets the same titles, icons and hints as setDefaultValues, then reads the name and points
     * for routeId. If several rows match, the last one wins. If none match, the name stays null,
     * so saving asks for a name.
     */
    private void loadRouteFromDb() {
        titles.clear();
        hints.clear();
        contents.clear();
        names.clear();
        icons.clear();

        titles.add(getContext().getString(R.string.LOG_HEADING_NAME));
        titles.add(getContext().getString(R.string.MAP_LABEL_WAYPOINTS));
        icons.add(R.drawable.log_textfield_black);
        icons.add(R.drawable.maps_routes_waypoints_black);
        hints.add("Tap to enter a route name.");
        hints.add("Tap to edit waypoints for route.");

        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        String query = "SELECT PointName,PointsValue FROM WayPointtbl WHERE PointsId=" + routeId;
        Cursor cursor = database.rawQuery(query, null);
        String savedName = null;
        while (cursor.moveToNext()) {
            savedName = cursor.getString(0);
            routePoints = cursor.getString(1);
            pointsValue = cursor.getString(1);
        }
        cursor.close();
        database.close();
        databaseHelper.close();

        routeName = savedName;
        contents.add(savedName);
        names.add(savedName);
        // The waypoints row keeps its hint rather than showing raw coordinates.
        contents.add("");
        names.add("");
    }

    /**
     * Two empty rows for a new route; routeName stays null until the name dialog saves.
     */
    private void setDefaultValues() {
        titles.clear();
        hints.clear();
        contents.clear();
        names.clear();
        icons.clear();

        titles.add(getContext().getString(R.string.LOG_HEADING_NAME));
        titles.add(getContext().getString(R.string.MAP_LABEL_WAYPOINTS));
        icons.add(R.drawable.log_textfield_black);
        icons.add(R.drawable.maps_routes_waypoints_black);
        hints.add("Tap to enter a route name.");
        hints.add("Tap to enter waypoints for route.");

        contents.add("");
        contents.add("");
        names.add("");
        names.add("");
    }

    private class RouteFieldAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public RouteFieldAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        /**
         * Row count comes from icons, which holds two entries after either initializer.
         */
        public int getCount() {
            return icons.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            RouteFieldHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.log_item, null);

                holder = new RouteFieldHolder();
                holder.title = (TextView) convertView.findViewById(R.id.TXV_TITLE);
                holder.content = (TextView) convertView.findViewById(R.id.TXV_CONTENT);
                holder.icon = (ImageView) convertView.findViewById(R.id.IMV_ICON);
                convertView.setTag(holder);

            } else {
                holder = (RouteFieldHolder) convertView.getTag();
            }

            holder.title.setText(titles.get(position));
            holder.icon.setImageResource(icons.get(position));
            // Null, empty, or the literal text "null" all count as unset and show the hint
            // instead.
            if ((contents.get(position) == null || (contents.get(position) != null && contents.get(position).equals("")) || (contents.get(position) != null && contents.get(position).equals("null"))))
                holder.content.setText(hints.get(position));
            else
                holder.content.setText(contents.get(position));

            return convertView;
        }

        private class RouteFieldHolder {

            TextView title;
            TextView content;
            ImageView icon;
        }
    }

    public void setOnSaveListener(OnSaveListener listener) {
        onSaveListener = listener;
    }
}
