/*
 * A dialog that lists saved routes from WayPointtbl below two fixed rows, "Create new Route" and
 * "Clear active Route", and reports the chosen route to an OnSaveListener. An AsyncTask reloads
 * names, point strings and ids into three lists. names also holds the two fixed rows at indexes 0
 * and 1, so route i in pointValues and pointIds appears as row i + 2. Creating or editing opens
 * RouteSaveDialog, whose save callback reruns the load; deleting removes the row directly. The tag
 * and value passed in describe the active route and are checked on cancel.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.OnSaveListener;

import java.util.ArrayList;

public class RoutesDialog extends Dialog {

    private ListView routeListView;
    private Context context;
    public OnSaveListener onSaveListener;
    private Button cancelButton;
    private DatabaseHelper databaseHelper;
    private SQLiteDatabase database;
    private Cursor cursor;
    private ArrayList<String> names = new ArrayList<String>();
    private ArrayList<String> pointValues = new ArrayList<>();
    private ArrayList<Integer> pointIds =new ArrayList<>();
    /**
     * The active route's name and points as given by the caller; used only by the cancel check.
     */
    private String savedRouteName;
    private String savedPoints;

    public RoutesDialog(final Context context, final String tag, final String value) {
        super(context, R.style.CustomDialog);
        this.context = context;
        savedPoints = tag;
        savedRouteName = value;
        setContentView(R.layout.route);
        routeListView = (ListView) findViewById(R.id.routeListView);

        new GetWayPointListFromDB().execute();

        routeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Row 0 opens an empty RouteSaveDialog (id 0 means insert) and reloads this list
                // after it saves.
                if (position == 0) {
                    RouteSaveDialog routeSaveDialog = new RouteSaveDialog(context , 0);
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(routeSaveDialog.getWindow().getAttributes());
                    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    routeSaveDialog.setOnSaveListener(new OnSaveListener() {

                        public void onValueSave(String... values) {
                            new GetWayPointListFromDB().execute();
                        }
                    });
                    routeSaveDialog.show();
                    // The wrap-content size is applied after show(), so it overrides the window
                    // attributes the dialog started with.
                    routeSaveDialog.getWindow().setAttributes(layoutParams);
                } else {
                    // Row 1 sends two empty strings, meaning no route. Any other row sends that
                    // route's points and name, subtracting the two-row offset for pointValues.
                    if (position == 1) {
                        if (onSaveListener != null)
                            onSaveListener.onValueSave("", "");
                    } else {
                        if (onSaveListener != null)
                            onSaveListener.onValueSave(pointValues.get(position - 2), names.get(position));
                    }
                    dismiss();
                }
            }
        });

        cancelButton = (Button) findViewById(R.id.BTN_CANCEL_DATE);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // If the active route no longer matches any loaded route by both points and name,
                // for example after it was deleted or edited here, the listener is told to clear
                // it with empty strings before the dialog closes.
                if (savedPoints != null && !savedPoints.equals("") && savedRouteName != null && !savedRouteName.equals("")) {
                    boolean checkExist = false;
                    for (int i = 0; i < pointValues.size(); i++) {
                        if (pointValues.get(i).equals(savedPoints) && names.get(i + 2).equals(savedRouteName)) {
                            checkExist = true;
                            break;
                        }
                    }
                    if (!checkExist && onSaveListener != null) {
                        onSaveListener.onValueSave("", "");
                    }
                }
                dismiss();
            }
        });
    }

    public void setOnSaveListener(OnSaveListener listener) {
        onSaveListener = listener;
    }

    /**
     * Runs the query off the main thread into its own lists, then copies them into the dialog's
     * lists in onPostExecute. As a result, the shared lists are changed only in onPreExecute and
     * onPostExecute, which run on the main thread.
     */
    public class GetWayPointListFromDB extends AsyncTask<Object, Integer, Object> {

        ProgressDialog progressDialog;
        private ArrayList<String> loadedNames = new ArrayList<>();
        private ArrayList<String> loadedValues = new ArrayList<>();
        private ArrayList<Integer> loadedIds = new ArrayList<>();

        @Override
        protected Object doInBackground(Object... objects) {

            // Opens and closes its own helper on each run. The query has no ORDER BY, so display
            // order follows whatever SQLite returns.
            databaseHelper = new DatabaseHelper(context);
            database = databaseHelper.getWritableDatabase();
            cursor = database.rawQuery("SELECT PointName,PointsValue,PointsId FROM WayPointtbl;", null);

            while (cursor.moveToNext()) {
                loadedNames.add(cursor.getString(0));
                loadedValues.add(cursor.getString(1));

                loadedIds.add(cursor.getInt(2));
            }

            cursor.close();
            database.close();
            databaseHelper.close();

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.getProgress();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // The new adapter wraps names itself rather than a copy, so removals through the
            // adapter also change names.
            names.addAll(loadedNames);
            pointValues.addAll(loadedValues);
            pointIds.addAll(loadedIds);

            SavedRoutesAdapter adapter = new SavedRoutesAdapter(names);
            routeListView.setAdapter(adapter);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing before the query lets a reload after a save avoid duplicate rows. The two
            // fixed rows are re-added first to keep the offset of 2.
            names.clear();
            pointValues.clear();
            pointIds.clear();

            progressDialog = ProgressDialog.show(context, "", "Loading...");
            names.add("Create new Route");
            names.add("Clear active Route");
            if (routeListView.getAdapter() != null) {
                ((BaseAdapter) routeListView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the fixed rows with their own icons, and each saved route with delete and edit
     * buttons. items is the dialog's names list.
     */
    private class SavedRoutesAdapter extends BaseAdapter {

        private ArrayList<String> items;

        public SavedRoutesAdapter(ArrayList<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            SavedRouteHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.route_item, parent, false);

                holder = new SavedRouteHolder();
                holder.title = (TextView) convertView.findViewById(R.id.TXV_TEXT);
                holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.IMB_FAVORITE);
                holder.deleteIcon = (ImageView)  convertView.findViewById(R.id.DeleteRoute);
                holder.editIcon = (ImageView)  convertView.findViewById(R.id.EditRoute);

                convertView.setTag(holder);
            } else {
                holder = (SavedRouteHolder) convertView.getTag();
            }

            holder.title.setText(items.get(position));

            // Visibility is set in every branch because a recycled view may come from a different
            // kind of row.
            if (position == 0) {
                holder.favoriteIcon.setImageResource(R.drawable.maps_routes_new);
                holder.favoriteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setVisibility(View.GONE);
                holder.editIcon.setVisibility(View.GONE);
            } else if (position == 1) {
                holder.favoriteIcon.setImageResource(R.drawable.log_reset_bg);
                holder.favoriteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setVisibility(View.GONE);
                holder.editIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.favoriteIcon.setVisibility(View.GONE);
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.editIcon.setVisibility(View.VISIBLE);
                // position is captured when the row is bound. After a delete, notifyDataSetChanged
                // rebinds the visible rows, so later clicks use the updated positions.
                holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View view) {
                        DatabaseHelper dbHelper = new DatabaseHelper(context);
                        SQLiteDatabase database = dbHelper.getWritableDatabase();
                        // Deletes by id. The three lists are trimmed only when a row was actually
                        // removed, which keeps their indexes aligned; for example, row 4 removes
                        // index 2 of pointValues and pointIds and index 4 of names.
                        int count = database.delete("WayPointtbl", "PointsId=?", new String[]{String.valueOf(pointIds.get(position - 2))});
                        dbHelper.close();
                        if (count > 0) {
                            pointValues.remove(position - 2);
                            pointIds.remove(position - 2);
                            items.remove(position);
                        }
                        notifyDataSetChanged();
                    }
                });
                holder.editIcon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View view) {
                        // Opens RouteSaveDialog on this route's id, so it loads and updates that
                        // row, then reloads the list when it saves.
                        RouteSaveDialog routeSaveDialog = new RouteSaveDialog(context , pointIds.get(position - 2));
                        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                        layoutParams.copyFrom(routeSaveDialog.getWindow().getAttributes());
                        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        routeSaveDialog.setOnSaveListener(new OnSaveListener() {

                            public void onValueSave(String... values) {
                                new GetWayPointListFromDB().execute();
                            }
                        });
                        routeSaveDialog.show();
                        routeSaveDialog.getWindow().setAttributes(layoutParams);
                    }
                });
            }
            return convertView;
        }
    }
    /**
     * Views cached on each row through setTag, so that getView skips repeated findViewById calls
     * for recycled rows.
     */
    private static class SavedRouteHolder {

        TextView title;
        ImageView favoriteIcon;
        ImageView deleteIcon;
        ImageView editIcon;
    }
}
