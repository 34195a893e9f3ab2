/*
 * Shows downloaded and remote articles in two levels, a list of categories and then the articles
 * of one chosen category, all read from the local database through DatabaseHelper. Each level gets
 * its own ArticleListAdapter pushed onto adapterStack, and the "return" row pops back to the
 * categories adapter. The activity keeps four ID lists (favorite, downloaded, downloaded edit
 * timestamps, downloading) that every article row is drawn from. AsyncTasks download an article or
 * toggle its favorite flag, write to the database, reload those lists and redraw the list. Opening
 * a downloaded article passes its ID to ArticleDetailViewActivity.
 */
package com.mivavio.fishinmobile;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;
import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.ListData;
import com.mivavio.fishinmobile.utils.NetworkConnection;

import java.util.ArrayList;

public class ArticleCategoriesActivity extends Activity
{
    private ListView listView;
    /**
     * Stack of list adapters: the bottom entry is the categories adapter pushed by onCreate, the
     * top entry is the one on screen, and the return row pops the top.
     */
    private ArrayList<BaseAdapter> adapterStack = new ArrayList<>();
    /**
     * Level the activity is showing; onResume reads it to decide whether the article list must be
     * rebuilt with fresh download and favorite state.
     */
    ListMode mode = ListMode.ArticleCategories;
    private ArrayList<Integer> favoriteArticleIDs = new ArrayList<>();
    /**
     * Read by the index that an ID has in downloadedArticleIDs, so both lists must come back from
     * their queries in the same row order.
     */
    private ArrayList<Integer> downloadedEditTimeStamps = new ArrayList<>();
    private ArrayList<Integer> downloadedArticleIDs = new ArrayList<>();
    /**
     * IDs with a download in flight: added just before a task starts, removed in its
     * onPostExecute, and shown as a disabled "downloading" button meanwhile.
     */
    private ArrayList<Integer> downloadingArticleIDs = new ArrayList<>();
    private String currentTitle = "Article Categories";
    /**
     * Written when an article row is tapped and read by openArticleDetail, which passes it to the
     * detail screen.
     */
    public static long selectedArticleID;

    private enum ListMode
    {
        ArticleCategories,
        ArticlesByCategory,
    }

    /**
     * Turns each category row into a ListData with ID 0; an adapter is pushed only when at least
     * one category exists, otherwise the list keeps its current adapter.
     */
    private void loadCategories()
    {
        ArrayList<ListData> rList = new ArrayList<>();

        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        db.openDatabase();

        Cursor cursor = db.getArticleCategories();
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                do {
                    ListData ld = new ListData(0, cursor.getString(cursor.getColumnIndex("CategoryName")));
                    rList.add(ld);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();

        if(rList.size() > 0) {
            listView.setAdapter(null);
            BaseAdapter adapter = new ArticleListAdapter(rList, ListMode.ArticleCategories, this);
            adapterStack.add(adapter);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Called from onResume so that downloads or favorite changes made while away are reflected
     * when the list is drawn again.
     */
    private void refreshArticleState() {
        loadDownloadedArticleIDs();
        loadDownloadedEditTimeStamps();
        loadFavoriteArticleIDs();
    }

    /**
     * The list is cleared only when the query returns a cursor, so a null cursor leaves the
     * previous IDs in place.
     */
    private void loadDownloadedArticleIDs()
    {
        // load IDs of downloaded articles
        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        db.openDatabase();

        Cursor cursor = db.getDownloadedArticleIDs();
        if (cursor != null) {
            downloadedArticleIDs.clear();
            if(cursor.moveToFirst()) {
                do {
                    downloadedArticleIDs.add(cursor.getInt(cursor.getColumnIndex("IDArticles")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
    }

    /**
     * Same pattern as loadDownloadedArticleIDs: a null cursor leaves the old favorite IDs
     * untouched.
     */
    private void loadFavoriteArticleIDs()
    {
        // load IDs of favorite articles
        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        db.openDatabase();

        Cursor cursor = db.getFavoriteArticleIDs();
        if (cursor != null) {
            favoriteArticleIDs.clear();
            if(cursor.moveToFirst()) {
                do {
                    favoriteArticleIDs.add(cursor.getInt(cursor.getColumnIndex("IDArticles")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
    }

    /**
     * Builds the article list for one category name; row 0 is always the synthetic return row with
     * ID 0, which getView and the click handlers treat as "back".
     */
    private void loadArticlesByCategory(String catName)
    {
        ArrayList<ListData> rList = new ArrayList<>();
        rList.add(new ListData(0, "[Return to Category List]"));

        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        db.openDatabase();

        Cursor cursor = db.getArticlesByCat(catName);
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                do {
                    ListData ld = new ListData(
                            cursor.getInt(cursor.getColumnIndex("IDArticles")),
                            cursor.getString(cursor.getColumnIndex("Title")),
                            cursor.getInt(cursor.getColumnIndex("EditTimeStamp")));
                    rList.add(ld);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();

        // Always true because of the return row, so a category with no articles still pushes an
        // adapter holding just that row.
        if(rList.size() > 0) {
            listView.setAdapter(null);
            BaseAdapter adapter = new ArticleListAdapter(rList, ListMode.ArticlesByCategory, this);
            adapterStack.add(adapter);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Filled from its own query; it must keep the same order as downloadedArticleIDs, since rows
     * look timestamps up by that list's index.
     */
    private void loadDownloadedEditTimeStamps()
    {
        // load edit timestamps of downloaded articles
        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        db.openDatabase();

        Cursor cursor = db.getDownloadedArticleEditTimeStamps();
        if (cursor != null) {
            downloadedEditTimeStamps.clear();
            if(cursor.moveToFirst()) {
                do {
                    downloadedEditTimeStamps.add(cursor.getInt(cursor.getColumnIndex("EditTimeStamp")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
    }

    /**
     * One instance per list level; its mode is fixed at construction and decides how rows are
     * drawn and what a tap does.
     */
    private class ArticleListAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        private ArrayList<ListData> items;
        /**
         * Inside the adapter, plain "mode" means this field; the activity's level is reached as
         * ArticleCategoriesActivity.this.mode.
         */
        private ListMode mode = ListMode.ArticleCategories;
        ViewHolder holder;
        Activity hostActivity;

        public ArticleListAdapter(ArrayList<ListData> initList, ListMode mode, Activity activity)
        {
            inflater = LayoutInflater.from(ArticleCategoriesActivity.this);
            items = initList;
            this.mode = mode;
            hostActivity = activity;
        }

        @Override
        public ListData getItem(int i) {
            return items.get(i);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int i) {
            return items.get(i).id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view = null;
            // A recycled row already carries its ViewHolder in its tag, so findViewById runs only
            // when a new row is inflated.
            if (convertView == null) {
                view = inflater.inflate(R.layout.article_list_item, null);
                holder = new ViewHolder();
                holder.titleView = view.findViewById(R.id.txt_name);
                holder.titleView.setSelected(true);
                holder.iconView = view.findViewById(R.id.img_icon);
                holder.arrowView = view.findViewById(R.id.img_arrow);
                holder.downloadButton = view.findViewById(R.id.buttonDownload);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            final ListData item = getItem(position);
            holder.titleView.setText(item.name);

            // Row 0 is the return row only in the article level; in the category level it is an
            // ordinary category and is drawn like the others.
            if(position == 0) {
                if(mode != ListMode.ArticleCategories) {
                    holder.titleView.setTypeface(null, Typeface.BOLD);
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.iconView.setImageResource(R.drawable.arrow_back);
                    holder.arrowView.setVisibility(View.INVISIBLE);
                } else {
                    holder.iconView.setVisibility(View.GONE);
                    holder.arrowView.setVisibility(View.VISIBLE);
                    holder.downloadButton.setVisibility(View.GONE);
                }
            } else {
                // Recycled views keep the properties of the row they last showed, so the typeface
                // is reset here to undo the bold of a former return row.
                holder.titleView.setTypeface(null, Typeface.NORMAL);

                switch(mode) {
                    case ArticleCategories:
                        holder.iconView.setVisibility(View.GONE);
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.arrowView.setVisibility(View.VISIBLE);
                        holder.titleView.setSingleLine();
                        holder.iconView.setEnabled(false);
                        break;

                    case ArticlesByCategory:
                        holder.iconView.setVisibility(View.VISIBLE);
                        holder.titleView.setSingleLine();
                        holder.iconView.setEnabled(true);

                        // The heart icon reflects favoriteArticleIDs, which FavoriteUpdateTask
                        // reloads after each toggle.
                        if(favoriteArticleIDs.contains(item.id))
                            holder.iconView.setImageResource(R.drawable.fav_item_on);
                        else
                            holder.iconView.setImageResource(R.drawable.fav_item_off);

                        int downloadedIndex = downloadedArticleIDs.indexOf(item.id);
                        // An article counts as current when its ID is downloaded and the timestamp
                        // at the same index equals item.isFavourite; e.g. ID 7 at index 2 is
                        // compared with downloadedEditTimeStamps.get(2). The contains check runs
                        // first, so get is never called with indexOf's -1.
                        if(downloadedArticleIDs.contains(item.id) &&
                                downloadedEditTimeStamps.get(downloadedIndex) == item.isFavourite) {
                            holder.arrowView.setVisibility(View.GONE);
                            holder.downloadButton.setVisibility(View.GONE);
                        }
                        else {
                            holder.arrowView.setVisibility(View.GONE);

                            // While a download runs, the button shows the downloading image and is
                            // disabled so a second task cannot start for the same article.
                            if(downloadingArticleIDs.contains(item.id)) {
                                holder.downloadButton.setImageResource(R.drawable.downloading);
                                holder.downloadButton.setEnabled(false);
                            } else {
                                holder.downloadButton.setImageResource(R.drawable.download);
                                holder.downloadButton.setEnabled(true);
                            }
                            holder.downloadButton.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }

            // Listeners are set on every bind so they capture the current position, not that of
            // the row the recycled view showed before.
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    switch(mode) {
                        case ArticleCategories:
                            // currentTitle keeps the category name both for this query and for
                            // onResume, which rebuilds the same category later.
                            outerActivity().currentTitle = getItem(position).name;
                            ArticleCategoriesActivity.this.mode = ListMode.ArticlesByCategory;
                            loadArticlesByCategory(currentTitle);
                            break;

                        case ArticlesByCategory:
                            // Popping the article adapter leaves the categories adapter on top,
                            // which is set back on the list.
                            if(position == 0) { // return to category List
                                adapterStack.remove(adapterStack.size() - 1);
                                ArticleCategoriesActivity.this.mode = ListMode.ArticleCategories;
                                listView.setAdapter(adapterStack.get(adapterStack.size() - 1));
                                break;
                            }

                            ListData selItem = getItem(position);
                            // Stores the row's ID in the static field that openArticleDetail sends
                            // along.
                            selectedArticleID = getItemId(position);

                            int downloadedIndex = downloadedArticleIDs.indexOf(selItem.id);
                            if(downloadedArticleIDs.contains(selItem.id) &&
                                    downloadedEditTimeStamps.get(downloadedIndex) == selItem.isFavourite) {

                                openArticleDetail();
                            }
                            else {
                                // This local shadows the static field; only the task receives it.
                                int selectedArticleID = selItem.id;

                                if (NetworkConnection.checkInternetConnection(getApplicationContext())) // download only with an internet connection
                                {
                                    // The ID is added before the task starts so that
                                    // notifyDataSetChanged at once shows the row as downloading.
                                    downloadingArticleIDs.add(selItem.id);
                                    new ArticleDownloadTask(selectedArticleID).execute();
                                    notifyDataSetChanged();
                                }
                                else {
                                    // Without a connection nothing is queued and the row keeps its
                                    // download button.
                                    Toast toast = Toast.makeText(ArticleCategoriesActivity.this, getString(R.string.INTERNET_CONNECTION), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 5, 5);
                                    toast.show();
                                }
                            }
                            break;
                    }
                }
            });

            // On the return row the icon acts as "back"; on an article row it toggles the favorite
            // flag.
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(position == 0) { // return to category List
                        adapterStack.remove(adapterStack.size() - 1);
                        ArticleCategoriesActivity.this.mode = ListMode.ArticleCategories;
                        listView.setAdapter(adapterStack.get(adapterStack.size() - 1));
                    }
                    else {
                        ListData selectedItem = getItem(position);
                        // The new flag is the opposite of what the icon shows: a row drawn with
                        // fav_item_on gives 0 (unfavorite), any other image gives 1.
                        int fav = ((ImageView) v).getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.fav_item_on).getConstantState()) ? 0 : 1;
                        new FavoriteUpdateTask(fav, selectedItem.id, selectedItem.name, selectedItem.isFavourite).execute();
                        // This redraw still shows the old heart; the new one appears once
                        // FavoriteUpdateTask has reloaded favoriteArticleIDs.
                        notifyDataSetChanged();
                    }
                }
            });

            // Same download path as tapping a not yet current article row.
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListData selItem = getItem(position);
                    int selectedArticleID = selItem.id;

                    if(NetworkConnection.checkInternetConnection(getApplicationContext())) {
                        downloadingArticleIDs.add(selItem.id);
                        new ArticleDownloadTask(selectedArticleID).execute();
                        notifyDataSetChanged();
                    } else {
                        Toast toast = Toast.makeText(ArticleCategoriesActivity.this, getString(R.string.INTERNET_CONNECTION), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 5, 5);
                        toast.show();
                    }
                }
            });

            return view;
        }

        /**
         * Runs on the background thread of FavoriteUpdateTask; it writes Is_favorite and Title for
         * the ID, prints and swallows any database error, and asks the UI thread to redraw either
         * way. It is synchronized on the adapter together with saveDownloadedArticle.
         */
        private synchronized void updateArticle(int newFavState, int id, String title, int editTimeStamp)
        {
            try {
                ContentValues newValues = new ContentValues();
                newValues.put("Is_favorite", newFavState);
                newValues.put("Title", title);

                DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                db.openDatabase();
                db.updateArticle(id, newValues);
                db.close();
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Called from ArticleDownloadTask.onPostExecute with the raw response; a null response
         * returns at once without any message.
         */
        private synchronized void saveDownloadedArticle(String jsonString)
        {
            if(jsonString == null) return;

            DatabaseHelper db = new DatabaseHelper(getApplicationContext());
            try {
                db.openDatabase();
                db.saveArticle(jsonString);
                db.close();

                // Both lists are reloaded together after the save so they stay index-aligned and
                // the row is drawn as downloaded.
                loadDownloadedArticleIDs();
                loadDownloadedEditTimeStamps();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                        Toast.makeText(hostActivity, "Article downloaded, touch article title again to open it.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            catch(Exception e) {
                e.printStackTrace();
                db.close();
                // On a failed save the database is closed here, since the close in the try block
                // was skipped.
                Toast.makeText(hostActivity, "Article could not be saved, please try downloading it again.", Toast.LENGTH_SHORT).show();
            }
        }

        class ViewHolder
        {
            TextView titleView;
            ImageView iconView;
            ImageView arrowView;
            ImageButton downloadButton;
        }

        /**
         * Fetches one article by ID from the web service and hands the response to
         * saveDownloadedArticle.
         */
        private class ArticleDownloadTask extends AsyncTask<String, Void, String>
        {
            private String url = ConstantURL.ARTICLE_URL;
            private int articleId;

            public ArticleDownloadTask(int articleId) {
                this.articleId = articleId;
                // The ID is appended to the base URL, e.g. ID 42 gives ARTICLE_URL followed by
                // "42".
                url += articleId;
            }

            @Override
            protected String doInBackground(String... params) {
                NetworkConnection nc = new NetworkConnection(ArticleCategoriesActivity.this);
                String actionRes = nc.webServiceCallURL(url, null, null, true);
                return actionRes;
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                // Boxing the ID makes ArrayList remove the value; remove(int) would drop the
                // element at that index instead.
                downloadingArticleIDs.remove(Integer.valueOf(this.articleId));
                saveDownloadedArticle(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }

        /**
         * Writes a new favorite flag in the background, then reloads favorites and redraws on the
         * UI thread.
         */
        private class FavoriteUpdateTask extends AsyncTask<String, Void, String>
        {
            private int favorite;
            private int articleId;
            private String title;
            private int editTimeStamp;

            public FavoriteUpdateTask(int favorite, int articleId, String title, int editTimeStamp) {
                this.favorite = favorite;
                this.articleId = articleId;
                this.title = title;
                this.editTimeStamp = editTimeStamp;
            }

            @Override
            protected String doInBackground(String... params)
            {
                updateArticle(favorite, articleId, title, editTimeStamp);
                return null;
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                // Reloaded only after doInBackground has finished writing, so the query sees the
                // new flag.
                loadFavoriteArticleIDs();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }

        /**
         * Gives listener code a named handle to the enclosing activity.
         */
        final ArticleCategoriesActivity outerActivity()
        {
            return ArticleCategoriesActivity.this;
        }
    }

    /**
     * Starts the detail screen with the stored article ID under the key "id", which
     * ArticleDetailViewActivity reads back.
     */
    private void openArticleDetail() {
        Intent intent = new Intent(this, ArticleDetailViewActivity.class);

        //send parameters to detail view
        Bundle b;
        b = new Bundle();
        b.putLong("id", selectedArticleID);
        intent.putExtras(b);

        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_category_list);
        listView = (ListView) findViewById(R.id.log_list);
        mode = ListMode.ArticleCategories;
        // Pushes the categories adapter, which stays at the bottom of adapterStack.
        loadCategories();

        // send call to pinging system
        (new AppUsagePingingSystem(this)).execute("");
    }

    /**
     * Runs after onCreate too, when mode is still the category level and only the state lists are
     * loaded. In the article level the top adapter is replaced by one built from the fresh lists:
     * [categories, articles] is popped to [categories], then loadArticlesByCategory pushes a new
     * one. The size check keeps the categories adapter from being popped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshArticleState();

        if(mode == ListMode.ArticlesByCategory) {
            if(adapterStack.size() > 1)
                adapterStack.remove(adapterStack.size() - 1);
            loadArticlesByCategory(currentTitle);
        }
    }
}
