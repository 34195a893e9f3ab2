/*
 * Shows locally stored videos on two levels, first a list of categories and then the videos of one
 * chosen category, all read through DatabaseHelper and shown in one ListView. Each screen is a
 * CategoryAdapter pushed onto adapterStack, and going back pops the top adapter and shows the one
 * below it. Row state comes from four id lists held by the activity: favorites, downloaded ids
 * with their parallel edit timestamps, and downloads still in progress. These lists are reloaded
 * in onResume and after each database change, and getView reads them on every bind. Row clicks
 * play, favorite, download or delete a video, with database writes and network downloads run in
 * AsyncTasks that redraw the list when they finish.
 */
package com.mivavio.fishinmobile;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;
import com.mivavio.fishinmobile.utils.ConstantURL;
import com.mivavio.fishinmobile.utils.DatabaseHelper;
import com.mivavio.fishinmobile.utils.ListData;
import com.mivavio.fishinmobile.utils.NetworkConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

/**
 * viewMode must match the mode of the adapter on top of adapterStack, because onResume rebuilds
 * the visible list from viewMode and currentCategory alone.
 */
public class VideoCategoriesActivity extends Activity {
    /**
     * VideoCategories lists category names; VideoByCategory lists one category's videos, with a
     * return row at position 0.
     */
    private enum ViewMode {VideoCategories, VideoByCategory}

    private ListView listView;
    /**
     * In normal use this holds the category adapter and, while a category is open, one video
     * adapter above it; the last element is always the list on screen.
     */
    private ArrayList<BaseAdapter> adapterStack = new ArrayList<>(); //to remember options when users press back button
    ViewMode viewMode = ViewMode.VideoCategories;
    /**
     * Ids marked favorite in the database; getView picks the filled or empty star image by
     * membership in this list.
     */
    private ArrayList<Integer> favoriteVideoIds = new ArrayList<>();
    /**
     * Read alongside downloadedVideoIds: the entry at the same index is the edit timestamp stored
     * with that download.
     */
    private ArrayList<Integer> editTimeStamps = new ArrayList<>();
    private ArrayList<Integer> downloadedVideoIds = new ArrayList<>();
    /**
     * Ids with a DownloadVideoTask still running; kept only in memory, and getView shows a
     * disabled downloading button for them.
     */
    private ArrayList<Integer> downloadingVideoIds = new ArrayList<>();
    /**
     * Category shown in VideoByCategory mode; onResume reloads its videos by this name.
     */
    private String currentCategory = "Video Categories";
    /**
     * Set from the clicked row's id just before playDownloadedVideo or playVideoFromUrl, which
     * read it instead of taking a parameter.
     */
    public static long selectedVideoID;

    /**
     * Replaces editTimeStamps with the edit_imeStamp column of the downloaded videos; a null
     * cursor keeps the old contents, and an empty cursor leaves the list empty.
     */
    private void loadEditTimeStamps() {
        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
        databaseHelper.openDatabase();
        Cursor videoIDs = databaseHelper.getDownloadedVideoEditTimeStamps();
        if (videoIDs != null) {
            editTimeStamps.clear();
            if (videoIDs.moveToFirst()) {
                do {
                    editTimeStamps.add(videoIDs.getInt(videoIDs.getColumnIndex("edit_imeStamp")));
                } while (videoIDs.moveToNext());
            }
            videoIDs.close();
        }
        databaseHelper.close();
    }

    /**
     * Builds one ListData per category name, each with id 0, so getItemId returns 0 for every
     * category row.
     */
    private void loadCategories() {
        ArrayList<ListData> categories = new ArrayList<>();
        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
        databaseHelper.openDatabase();
        Cursor categoriesCursor = databaseHelper.getVideoCategories();
        if (categoriesCursor != null) {
            if (categoriesCursor.moveToFirst()) {
                do {
                    String categoryName = categoriesCursor.getString(categoriesCursor.getColumnIndex("cat"));
                    categories.add(new ListData(0, categoryName));
                } while (categoriesCursor.moveToNext());
            }
            categoriesCursor.close();
        }
        databaseHelper.close();
        // With no categories nothing is pushed, so the stack stays empty and the list shows no
        // rows.
        if (categories.size() > 0) {
            listView.setAdapter(null);
            CategoryAdapter categoryAdapter = new CategoryAdapter(categories, ViewMode.VideoCategories, VideoCategoriesActivity.this);
            adapterStack.add(categoryAdapter); //push adapter
            listView.setAdapter(categoryAdapter);
        }
    }

    /**
     * getView and the click handler use an index from this list to read editTimeStamps, so they
     * rely on both queries returning downloads in the same order.
     */
    private void loadDownloadedVideoIds() {
        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
        databaseHelper.openDatabase();
        Cursor videoIDs = databaseHelper.getDownloadedVideoIDs();
        if (videoIDs != null) {
            downloadedVideoIds.clear();
            if (videoIDs.moveToFirst()) {
                do {
                    downloadedVideoIds.add(videoIDs.getInt(videoIDs.getColumnIndex("IDVideo")));
                } while (videoIDs.moveToNext());
            }
            videoIDs.close();
        }
        databaseHelper.close();
    }

    /**
     * Reloads the favorite ids; called after each favorite change so the star images follow the
     * database.
     */
    private void loadFavoriteVideoIds() {
        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
        databaseHelper.openDatabase();
        Cursor videoIDs = databaseHelper.getFavoriteVideoIDs();
        if (videoIDs != null) {
            favoriteVideoIds.clear();
            if (videoIDs.moveToFirst()) {
                do {
                    favoriteVideoIds.add(videoIDs.getInt(videoIDs.getColumnIndex("IDVideo")));
                } while (videoIDs.moveToNext());
            }
            videoIDs.close();
        }
        databaseHelper.close();
    }

    private void loadVideosByCategory(String categoryName) {
        ArrayList<ListData> videos = new ArrayList<>();
        // Row 0 is always the return entry with id 0, so videos start at position 1 and the list
        // is never empty; the size check below therefore always passes, and an adapter is pushed
        // even for a category with no videos.
        videos.add(new ListData(0, "[Return to Category List]"));
        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
        databaseHelper.openDatabase();
        Cursor videoByCategories = databaseHelper.getVideosByCat(categoryName);
        if (videoByCategories != null) {
            if (videoByCategories.moveToFirst()) {
                do {
                    int iDVideo = videoByCategories.getInt(videoByCategories.getColumnIndex("IDVideo"));
                    String title = videoByCategories.getString(videoByCategories.getColumnIndex("title"));
                    int editTimeStamp = videoByCategories.getInt(videoByCategories.getColumnIndex("edit_imeStamp"));//read back as isFavourite in the adapter
                    videos.add(new ListData(iDVideo, title, editTimeStamp));
                } while (videoByCategories.moveToNext());
            }
            videoByCategories.close();
        }
        databaseHelper.close();
        if (videos.size() > 0) {
            listView.setAdapter(null);
            CategoryAdapter videoAdapter = new CategoryAdapter(videos, ViewMode.VideoByCategory, VideoCategoriesActivity.this);
            adapterStack.add(videoAdapter);//push adapter
            listView.setAdapter(videoAdapter);
        }
    }

    /**
     * Looks up download_path for selectedVideoID and hands the file to an app that views video;
     * when no download row exists, nothing happens.
     */
    private void playDownloadedVideo() {
        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
        databaseHelper.openDatabase();
        Cursor videoIDs = databaseHelper.getDownloadedVideo(selectedVideoID);
        String downloadPath = null;
        if (videoIDs != null) {
            if (videoIDs.moveToFirst()) {
                downloadPath = videoIDs.getString(videoIDs.getColumnIndex("download_path"));
            }
            videoIDs.close();
        }
        databaseHelper.close();
        if (downloadPath != null) {
            File file = new File(downloadPath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= 24) {
                Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                intent.setDataAndType(contentUri, "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(Uri.fromFile(file), "video/*");
            }
            startActivity(intent);
        }
    }

    private void playVideoFromUrl() {
        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
        databaseHelper.openDatabase();
        Cursor videoIDs = databaseHelper.getVideoFromListByID(selectedVideoID);
        String url = null;
        if (videoIDs != null) {
            if (videoIDs.moveToFirst()) {
                url = videoIDs.getString(videoIDs.getColumnIndex("url"));
            }
            videoIDs.close();
        }
        databaseHelper.close();
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setDataAndType(Uri.parse(url), "video/*");
            startActivity(intent);
        }
    }

    /**
     * Refreshes the two download lists together so they stay in step, then the favorites, before
     * any rows are drawn from them.
     */
    private void refreshIdLists() {
        loadDownloadedVideoIds();//load downloaded, set downloaded video
        loadEditTimeStamps();
        loadFavoriteVideoIds();//load/reload favorite sets, set favorite to videos
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_category_list);
        listView = (ListView) findViewById(R.id.log_list);
        // The activity always starts on the category screen, with the category adapter as the
        // bottom of the stack.
        viewMode = ViewMode.VideoCategories;
        loadCategories();
        AppUsagePingingSystem appUsagePingingSystem = new AppUsagePingingSystem(this);
        appUsagePingingSystem.execute("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lists are refreshed before the rows below are rebuilt, so the redrawn rows match the
        // current database.
        refreshIdLists();
        //refresh category video list if needed
        switch (viewMode) {
            case VideoCategories:
                break;
            case VideoByCategory:
                // Pops the old video adapter so the push in loadVideosByCategory keeps the stack
                // depth: [categories, videos] becomes [categories], then [categories, new videos].
                if (adapterStack.size() > 1)//user already go into a category list
                    adapterStack.remove(adapterStack.size()-1);//remove category list, we will reload it later
                loadVideosByCategory(currentCategory);
                break;
        }
    }

    /**
     * One adapter class serves both screens: mode decides how rows are drawn and what a click
     * does, and the adapter reads the activity's id lists directly.
     */
    private class CategoryAdapter extends BaseAdapter {
        class ViewHolder {
            TextView titleView;
            ImageView iconView;
            ImageView arrowView;
            ImageButton downloadButton;
        }
        private ArrayList<ListData> items;
        private ViewMode mode = ViewMode.VideoCategories;
        private LayoutInflater inflater = LayoutInflater.from(VideoCategoriesActivity.this);
        /**
         * A field rather than a local, overwritten on each getView call; the listeners set in
         * getView are attached to the views it holds at that moment.
         */
        ViewHolder viewHolder;
        Activity activity;

        /**
         * The list is kept by reference, not copied.
         */
        public CategoryAdapter(ArrayList<ListData> alListData, ViewMode mode, Activity activity) {
            this.items = alListData;
            this.mode = mode;
            this.activity = activity;
        }

        /**
         * Runs on the AsyncTask worker thread, so the redraw is posted to the UI thread;
         * synchronized locks only this adapter instance. A database failure is printed and the
         * list is still redrawn.
         */
        private synchronized void updateVideoRecord(int favorite,int iDVideo, String title, int formerFavorite) {
            ContentValues values = new ContentValues();
            values.put("is_favorite", favorite);
            values.put("title", title);
            // edit_imeStamp stays the downloaded copy's, as saveVideo wrote it.
            try {
                DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
                databaseHelper.openDatabase();
                databaseHelper.updateVideo(iDVideo, values);//use values to update video
                databaseHelper.close();
            } catch (Exception e) {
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
         * Runs on the UI thread from the download button: it removes the file if it is still on
         * disk, then the download row, and reloads both download lists so that the caller's redraw
         * shows the row as not downloaded.
         */
        private synchronized void deleteDownloadedVideo(int IDVideo) {
            DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
            databaseHelper.openDatabase();
            Cursor downloadedVideoCursor = databaseHelper.getDownloadedVideo(IDVideo);
            String downloadPath = null;
            if (downloadedVideoCursor != null) {
                if (downloadedVideoCursor.moveToFirst()) {
                    downloadPath = downloadedVideoCursor.getString(downloadedVideoCursor.getColumnIndex("download_path"));
                }
                downloadedVideoCursor.close();
            }
            // A missing path or file is skipped, and the database row is still deleted.
            if (downloadPath != null) {
                File file = new File(downloadPath);
                if (file.exists())
                    file.delete();
            }
            databaseHelper.deleteDownloadedVideo(IDVideo);
            databaseHelper.close();

            //now reload downloaded video list
            loadDownloadedVideoIds();
            loadEditTimeStamps();
        }

        /**
         * Called from DownloadVideoTask.onPostExecute on the UI thread, so runOnUiThread runs its
         * Runnable at once. A null path records nothing; on a failure the exception is printed and
         * no toast is shown.
         */
        private synchronized void saveDownloadedVideo(int IDVideo, String path) {
            if (path != null) {
                try {
                    DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
                    databaseHelper.openDatabase();
                    databaseHelper.saveVideo(path, IDVideo);
                    databaseHelper.close();

                    //now reload downloaded video list
                    loadDownloadedVideoIds();
                    loadEditTimeStamps();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                            Toast.makeText(activity, "Video downloaded, touch video title again to open it.", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Streams the GET response into the Video folder under the app's external files directory
         * and returns the file's absolute path. Any exception is logged and null is returned,
         * which DownloadVideoTask reports as a failed download. Called from the worker thread.
         */
        public String downloadFile(String url, String filename) {
            try {
                //create directory
                String folderPath = activity.getExternalFilesDir(null) + File.separator + "Video";
                File video_dir = new File(folderPath);
                // The result of mkdir is ignored, so a folder that already exists is fine.
                video_dir.mkdir();
                //download file
                URL urlObject = new URL(url);
                HttpURLConnection c = (HttpURLConnection) urlObject.openConnection();
                c.setRequestMethod("GET");
                c.connect();
                try {
                    File file = new File(video_dir, filename);
                    FileOutputStream f = new FileOutputStream(file);
                    try {
                        InputStream in = c.getInputStream();
                        try {
                            byte[] buffer = new byte[1024];
                            int len1 = 0;
                            // read returns -1 at end of stream, which ends the loop; a 0-byte read
                            // also stops it.
                            while ((len1 = in.read(buffer)) > 0) {
                                f.write(buffer, 0, len1);
                            }
                        } finally {
                            in.close();
                        }
                    } finally {
                        f.close();
                    }
                    return file.getAbsolutePath();
                } finally {
                    c.disconnect();
                }
            } catch (Exception e) {
                Log.d("Error....", e.toString());
                return null;
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public ListData getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Category rows and the return row have id 0; video rows carry their IDVideo.
            return items.get(position).id;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ListData data = getItem(position);

            // New rows are inflated once and their child views are cached in a ViewHolder tag.
            // Recycled rows reuse them, so every visibility, image and typeface below is set on
            // each bind to clear what the previous row left.
            if (view == null) {
                view = inflater.inflate(R.layout.video_list_item, null);

                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) view.findViewById(R.id.txt_name);
                viewHolder.titleView.setSelected(true); //allow scroll
                viewHolder.iconView = (ImageView) view.findViewById(R.id.img_icon);
                viewHolder.arrowView = (ImageView) view.findViewById(R.id.img_arrow);
                viewHolder.downloadButton = (ImageButton) view.findViewById(R.id.buttonDownload);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.titleView.setText(data.name);
            if (position == 0) {
                // The category list has no return row, so row 0 there is an ordinary category and
                // is drawn like the others.
                if (mode == ViewMode.VideoCategories) {
                    viewHolder.iconView.setVisibility(View.GONE);
                    viewHolder.arrowView.setVisibility(View.VISIBLE);
                    viewHolder.downloadButton.setVisibility(View.GONE);
                } else {//first row means return category page
                    viewHolder.titleView.setTypeface(null, Typeface.BOLD);
                    viewHolder.iconView.setVisibility(View.VISIBLE);
                    viewHolder.downloadButton.setVisibility(View.GONE);
                    viewHolder.iconView.setImageResource(R.drawable.arrow_back);//name means return category
                    viewHolder.arrowView.setVisibility(View.INVISIBLE);
                }
            } else {//the rest of rows
                // Reset to normal because a recycled view may have been the bold return row.
                viewHolder.titleView.setTypeface(null, Typeface.NORMAL);
                switch (mode) {
                    case VideoCategories:
                        viewHolder.iconView.setVisibility(View.GONE);
                        viewHolder.downloadButton.setVisibility(View.GONE);
                        viewHolder.arrowView.setVisibility(View.VISIBLE);
                        viewHolder.titleView.setSingleLine();
                        viewHolder.iconView.setEnabled(false);
                        break;
                    case VideoByCategory:
                        viewHolder.iconView.setVisibility(View.VISIBLE);
                        viewHolder.titleView.setSingleLine();
                        viewHolder.iconView.setEnabled(true);
                        if (favoriteVideoIds.contains(data.id)) {
                            viewHolder.iconView.setImageResource(R.drawable.fav_item_on);
                        } else
                            viewHolder.iconView.setImageResource(R.drawable.fav_item_off);
                        // indexOf gives -1 for a video that is not downloaded, but the contains
                        // check short-circuits before editTimeStamps.get runs. A downloaded copy
                        // counts only when its stored timestamp equals the row's isFavourite
                        // value; otherwise the row offers a download.
                        int editTimeStampIndex = downloadedVideoIds.indexOf(data.id);
                        if (downloadedVideoIds.contains(data.id)&&(editTimeStamps.get(editTimeStampIndex) == data.isFavourite)) {
                            viewHolder.arrowView.setVisibility(View.GONE);
                            viewHolder.downloadButton.setVisibility(View.VISIBLE);
                            viewHolder.downloadButton.setImageResource(R.drawable.delete_bg);
                            viewHolder.downloadButton.setEnabled(true);
                        } else {
                            viewHolder.arrowView.setVisibility(View.GONE);
                            if (downloadingVideoIds.contains(data.id)) {
                                viewHolder.downloadButton.setImageResource(R.drawable.downloading);
                                viewHolder.downloadButton.setEnabled(false);
                            } else {
                                viewHolder.downloadButton.setImageResource(R.drawable.download);
                                viewHolder.downloadButton.setEnabled(true);
                            }
                            viewHolder.downloadButton.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
            //touch list item
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (mode) {
                        case VideoCategories:
                            // Opening a category pushes its video adapter on top of the category
                            // adapter.
                            outerActivity().currentCategory = getItem(position).name;
                            viewMode = ViewMode.VideoByCategory;
                            loadVideosByCategory(currentCategory);
                            break;
                        case VideoByCategory:
                            if (position == 0) {
                                // Back: pops the video adapter and shows the one below it; with
                                // the stack [categories, videos], this leaves [categories] on
                                // screen.
                                adapterStack.remove(adapterStack.size() - 1);
                                viewMode = ViewMode.VideoCategories;
                                listView.setAdapter(adapterStack.get(adapterStack.size() - 1));//peek previous adapter
                            } else {//touch video title, play video
                                ListData listData = getItem(position);
                                // selectedVideoID must be set before either play method runs,
                                // since both read it.
                                selectedVideoID = getItemId(position);
                                int index = downloadedVideoIds.indexOf(listData.id);
                                // Same downloaded-and-timestamp check as getView, so a row drawn
                                // with the delete button plays its local file, and any other row
                                // streams from its url when online.
                                if (downloadedVideoIds.contains(listData.id)&&
                                        editTimeStamps.get(index) == listData.isFavourite) {
                                    //play downloaded video
                                    playDownloadedVideo();
                                } else {
                                    //play online video
                                    if (NetworkConnection.checkInternetConnection(getApplicationContext()))
                                        //start another activity
                                        playVideoFromUrl();
                                    else {
                                        Toast mytoast = Toast.makeText(VideoCategoriesActivity.this, getString(R.string.INTERNET_CONNECTION), Toast.LENGTH_LONG);
                                        mytoast.setGravity(Gravity.CENTER, 5, 5);
                                        mytoast.show();
                                    }
                                }
                            }
                            break;
                    }
                }
            });

            //touch favorite icon--update favorite state
            viewHolder.iconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the return row the icon is the back arrow, so clicking it goes back just
                    // as clicking the row does; in category mode the icon is hidden.
                    if (position == 0) {
                        adapterStack.remove(adapterStack.size() - 1);
                        viewMode = ViewMode.VideoCategories;
                        listView.setAdapter(adapterStack.get(adapterStack.size() - 1));//peek previous adapter
                    } else {
                        ListData listData = getItem(position);
                        ImageView imageview = (ImageView) v;
                        int favorite = 0;
                        // The new state is the opposite of the image shown: if the icon is
                        // fav_item_on, favorite stays 0, otherwise it becomes 1. For example, an
                        // empty star gives favorite 1.
                        if (!imageview.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.fav_item_on).getConstantState())) {
                            favorite = 1;
                        }
                        //update database
                        new UpdateFavoriteTask(favorite, listData.id, listData.name,listData.isFavourite).execute();
                        // This redraw still uses the old favoriteVideoIds; the star changes when
                        // UpdateFavoriteTask's onPostExecute reloads the list and redraws.
                        notifyDataSetChanged();
                    }
                }
            });

            //download--delete onclick
            viewHolder.downloadButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    ListData listData = getItem(position);
                    int IDVideo = listData.id;
                    // A downloaded id means delete; otherwise a download starts, but only when
                    // online.
                    if (downloadedVideoIds.contains(IDVideo))
                        deleteDownloadedVideo(IDVideo);
                    else {
                        if (NetworkConnection.checkInternetConnection(getApplicationContext())) {
                            // Marked before the task starts so the redraw below shows the disabled
                            // downloading button; onPostExecute removes the mark.
                            downloadingVideoIds.add(listData.id);
                            new DownloadVideoTask(IDVideo).execute();
                        } else {
                            Toast mytoast = Toast.makeText(VideoCategoriesActivity.this, getString(R.string.INTERNET_CONNECTION), Toast.LENGTH_LONG);
                            mytoast.setGravity(Gravity.CENTER, 5, 5);
                            mytoast.show();
                            // When offline, returns without a redraw, since nothing changed.
                            return;
                        }
                    }
                    notifyDataSetChanged();
                }

            });

            return view;
        }

        /**
         * Writes one favorite change off the UI thread, then reloads favoriteVideoIds on the UI
         * thread and redraws the list.
         */
        private class UpdateFavoriteTask extends AsyncTask<String, Void, String> {
            private int newFavourite;
            private int videoId;
            private String name;
            private int previousFavourite;

            public UpdateFavoriteTask(int newFavourite, int videoId, String name,int previousFavourite) {
                this.newFavourite = newFavourite;
                this.videoId = videoId;
                this.name = name;
                this.previousFavourite = previousFavourite;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }


            @Override
            protected String doInBackground(String... arg0) {
                updateVideoRecord(newFavourite, videoId, name,previousFavourite);
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // onPostExecute already runs on the UI thread, so the posted redraw runs right
                // away.
                loadFavoriteVideoIds();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }

        /**
         * Fetches one video's url from the database and downloads it in the background, then, on
         * the UI thread, records the file or shows a failure toast.
         */
        private class DownloadVideoTask extends AsyncTask<String, Void, String> {
            private String videoUrl = ConstantURL.VIDEO_URL;
            private int videoId;

            public DownloadVideoTask(int videoId) {
                this.videoId = videoId;
                this.videoUrl += videoId;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }


            @Override
            protected String doInBackground(String... arg0) {
                DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
                databaseHelper.openDatabase();
                Cursor cursor = databaseHelper.getVideoFromListByID(videoId);
                // This local hides the field: the URL comes from the video's url column, and a
                // missing row returns null, which onPostExecute reports as a failure.
                String videoUrl = null;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        videoUrl = cursor.getString(cursor.getColumnIndex("url"));
                    }
                    cursor.close();
                }
                databaseHelper.close();

                if (videoUrl != null) {
                    // The extension is everything from the last '.', e.g. "clip.mp4" gives ".mp4",
                    // so the file is saved as "<random uuid>.mp4". With no '.' after the last '/'
                    // there is no extension.
                    String extension = "";
                    int dotIndex = videoUrl.lastIndexOf(".");
                    if (dotIndex > videoUrl.lastIndexOf("/"))
                        extension = videoUrl.substring(dotIndex);
                    // A random UUID name gives each download its own file, so repeated or
                    // different downloads do not write over each other.
                    String downloadedFilePath = downloadFile(videoUrl, UUID.randomUUID().toString() + "" + extension);
                    return downloadedFilePath;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String downloadedFilePath) {
                super.onPostExecute(downloadedFilePath);
                // Integer.valueOf makes this remove(Object), which removes the id itself;
                // remove(int) would treat videoId as a position.
                downloadingVideoIds.remove(Integer.valueOf(videoId));
                if (downloadedFilePath != null) {
                    saveDownloadedVideo(videoId, downloadedFilePath);
                } else {
                    Toast.makeText(VideoCategoriesActivity.this, "Couldn't download video.", Toast.LENGTH_SHORT).show();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }

        //returns the enclosing activity
        final VideoCategoriesActivity outerActivity() {
            return VideoCategoriesActivity.this;
        }
    }
}
