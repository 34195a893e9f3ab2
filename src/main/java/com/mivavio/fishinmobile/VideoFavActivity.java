/*
 * Shows the user's favorite videos from the local database in a list, where each row can be
 * played, downloaded, have its download deleted, or be unfavorited. onResume reloads the favorites
 * and then two lists of edit stamps, local and server. The adapter compares these stamps by row
 * position to choose between a delete button and a download button. Downloads and favorite changes
 * run in AsyncTasks that write to the database, reload all three lists and refresh the rows. The
 * playback methods read selectedVideoId, which a row click sets first; with no favorites, the list
 * is hidden and an empty-state message shows instead.
 */
package com.mivavio.fishinmobile;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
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

public class VideoFavActivity extends Activity {

	/**
	 * Rows shown by the adapter; the adapter holds this same list object, so clearing and
	 * refilling it in loadFavVideos changes what the adapter sees.
	 */
	ArrayList<ListData> favVideos = new ArrayList<ListData>();
	private ListView favListView;
	private TextView emptyMessageView;
	/**
	 * Local edit stamps, one per favorite, with index i taken to match favVideos item i; getView
	 * and the row click compare it with serverEditTimeStamps at the same index.
	 */
	private ArrayList<Integer> editTimeStamps = new ArrayList<Integer>();	
	private ArrayList<Integer> serverEditTimeStamps = new ArrayList<Integer>();	
	/**
	 * Ids with a download in flight: added before a VideoDownloadTask starts and removed in its
	 * onPostExecute, so getView shows a disabled downloading icon meanwhile.
	 */
	private ArrayList<Integer> downloadingIds = new ArrayList<Integer>();	
	/**
	 * Id of the last clicked row; set before playDownloadedVideo or playStreamingVideo, which read
	 * it instead of taking a parameter.
	 */
	private long selectedVideoId;



	/**
	 * Needs editTimeStamps loaded first and holding at least as many entries as favVideos, because
	 * the fallback reads editTimeStamps.get(i).
	 */
	private void loadServerEditTimeStamps() {
		if ( favVideos.size() > 0 ) {
			// Looks up each video's server stamp by its id, in list order; a video no longer in
			// the server list keeps its local stamp. With no favorites, serverEditTimeStamps keeps
			// its previous contents.
			DatabaseHelper db = new DatabaseHelper( getApplicationContext() );
			db.openDatabase();
			serverEditTimeStamps.clear();

			for ( int i = 0; i < favVideos.size(); ++i ) {
				Cursor cursor = db.getFavVideoEditTimeStampsAtServer( "" + favVideos.get(i).id );

				serverEditTimeStamps.add( cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("edit_imeStamp")) : editTimeStamps.get(i) );

				cursor.close();
			}

			db.close();
		}
	}

	/**
	 * Refills editTimeStamps in cursor order from getFavVideosEditTimeStamps; a null cursor leaves
	 * the previous contents in place.
	 */
	private void loadEditTimeStamps() {
		DatabaseHelper db = new DatabaseHelper( getApplicationContext() );

		db.openDatabase();

		Cursor cursor = db.getFavVideosEditTimeStamps();

		if (cursor != null)
		{
			editTimeStamps.clear();

			if (cursor.moveToFirst())
			{
				do {
					int edit_timeStamp = cursor.getInt(cursor.getColumnIndex("edit_imeStamp"));

					editTimeStamps.add(edit_timeStamp);

				} while (cursor.moveToNext());
			}

			cursor.close();
		}

		db.close();
	}

	/**
	 * Refills favVideos from getFavVideos, then installs a fresh adapter over it and switches
	 * between the list and the empty message. A null cursor keeps the old list but still reruns
	 * the visibility step.
	 */
	private void loadFavVideos() {
		DatabaseHelper db = new DatabaseHelper( getApplicationContext() );

		db.openDatabase();

		Cursor cursor = db.getFavVideos();

		if (cursor != null)
		{
			favVideos.clear();

			if (cursor.moveToFirst())
			{
				do {
					int id = cursor.getInt(cursor.getColumnIndex("IDVideo"));
					String title = cursor.getString(cursor.getColumnIndex("title"));
					int is_downloaded = cursor.getInt(cursor.getColumnIndex("is_downloaded"));

					ListData item = new ListData(id, title, is_downloaded);
					favVideos.add(item);

				} while (cursor.moveToNext());
			}

			cursor.close();
		}

		db.close();

		if ( favVideos.size() > 0 ) {
			favListView.setAdapter(null);
			FavVideoAdapter adapter = new FavVideoAdapter(favVideos, this);
			favListView.setAdapter(adapter);
			favListView.setVisibility(View.VISIBLE);
			emptyMessageView.setVisibility(View.GONE);
		} else {
			favListView.setVisibility(View.GONE);
			emptyMessageView.setVisibility(View.VISIBLE);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		setContentView(R.layout.log_category_list);
		favListView = (ListView)findViewById(R.id.log_list);
		emptyMessageView = (TextView)findViewById(R.id.txt_no_fav_msg);

		// The span covers exactly the star. The first sentence takes indices 0–45, the two
		// newlines 46–47, and "To add a Favorite tap the " 48–73, which puts the star at 74, where
		// the ImageSpan draws the fav_item_off bitmap. Editing the message means recounting these
		// bounds.
		int start = 74;
		int end = 75;

		SpannableStringBuilder ssb = new SpannableStringBuilder( "You do not have any items marked as Favorites.\n\nTo add a Favorite tap the \u2605 next to an item." );
		Bitmap b = BitmapFactory.decodeResource( getResources(), R.drawable.fav_item_off );
		ssb.setSpan( new ImageSpan( this, b ), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE );

		emptyMessageView.setText( ssb );

		//app usage data
		new AppUsagePingingSystem( this ).execute("");
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Order matters: favorites first, local stamps second because loadServerEditTimeStamps
		// falls back to them, server stamps last; getView indexes both stamp lists by row
		// position.
		loadFavVideos();
		loadEditTimeStamps();
		loadServerEditTimeStamps();
	}


	/**
	 * Binds each favorite to a row and owns the database actions behind its buttons. Its
	 * synchronized methods lock the adapter instance, serializing updateFavorite, which runs on a
	 * worker thread, with the UI-thread save and removal of downloads.
	 */
	private class FavVideoAdapter extends BaseAdapter {

		private ArrayList<ListData> videos = new ArrayList<ListData>();
		private LayoutInflater inflater;
		Activity activity;

		public FavVideoAdapter(ArrayList<ListData> videos, Activity a) {
			this.inflater = LayoutInflater.from(VideoFavActivity.this);
			this.videos = videos;
			this.activity = a;
		}

		@Override
		public ListData getItem(int position) {
			return videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return videos.get(position).id;
		}

		@Override
		public int getCount() {
			return videos.size();
		}

		/**
		 * Writes is_favorite for one video. It is called from FavoriteUpdateTask.doInBackground,
		 * so the refresh is posted to the UI thread; a database failure is printed and the refresh
		 * is still posted.
		 */
		private synchronized void updateFavorite( int fav, int id ) {
			ContentValues args = new ContentValues();
			args.put("is_favorite", fav );

			try {
				DatabaseHelper db = new DatabaseHelper( getApplicationContext() );
				db.openDatabase();

				db.updateVideo(id, args);
				db.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

			VideoFavActivity.this.runOnUiThread(new Runnable () {
				@Override
				public void run() {	
					notifyDataSetChanged();
				}
			}); 
		}

		/**
		 * Runs on the UI thread from the delete button. The stored path is read before the row is
		 * deleted, since the file is found through it. A missing row or absent file skips only the
		 * file deletion; the row delete and the reloads still happen.
		 */
		private synchronized void removeDownload( int video_id ) {
			DatabaseHelper db = new DatabaseHelper( getApplicationContext() );
			db.openDatabase();
			Cursor cursor = db.getDownloadedVideo( video_id );

			String filePath = null;

			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					filePath = cursor.getString(cursor.getColumnIndex("download_path"));
				}

				cursor.close();
			}

			if ( filePath != null ) {
				File file = new File( filePath );

				if ( file.exists() )
					file.delete();
			}

			db.deleteDownloadedVideo(video_id);
			db.close();

			loadFavVideos();
			loadEditTimeStamps();
			loadServerEditTimeStamps();
		}

		/**
		 * Records the downloaded file path, reloads all lists and tells the user to tap again. A
		 * null path does nothing; a database error is printed and the reload and toast are
		 * skipped.
		 */
		private synchronized void saveDownloadedVideo( int video_id, String file_path ) {

			if ( file_path != null ) {
				try {
					DatabaseHelper db = new DatabaseHelper( getApplicationContext() );
					db.openDatabase();
					db.saveVideo( file_path, video_id );
					db.close();

					loadFavVideos();
					loadEditTimeStamps();
					loadServerEditTimeStamps();

					VideoFavActivity.this.runOnUiThread(new Runnable () {
						@Override
						public void run() {	
							notifyDataSetChanged();

							Toast toast = Toast.makeText( activity, "Video downloaded, touch video title again to open it.", Toast.LENGTH_SHORT);
							toast.show();
						}
					}); 

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Opens the stored local copy of selectedVideoId in a video player. From Android N it uses
		 * a content URI from the FileProvider registered as package name plus ".provider", with a
		 * read grant, since plain file URIs can't be shared there; older versions pass the file
		 * URI. With no download row, nothing starts.
		 */
		private void playDownloadedVideo() {

			DatabaseHelper db = new DatabaseHelper( getApplicationContext() );
			db.openDatabase();
			Cursor cursor = db.getDownloadedVideo( VideoFavActivity.this.selectedVideoId );

			String filePath = null;

			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					filePath = cursor.getString(cursor.getColumnIndex("download_path"));
				}

				cursor.close();
			}

			db.close();

			if ( filePath != null ) {
				File file = new File(filePath);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					Uri videoURI = FileProvider.getUriForFile(getApplicationContext(),
															  getPackageName() + ".provider",
															  file);
					intent.setDataAndType(videoURI, "video/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} else {
					intent.setDataAndType(Uri.fromFile(file), "video/*");
				}
				startActivity(intent);
			}
		}

		private void playStreamingVideo() {

			DatabaseHelper db = new DatabaseHelper( getApplicationContext() );
			db.openDatabase();
			Cursor cursor = db.getVideoFromListByID( VideoFavActivity.this.selectedVideoId );

			String playUrl = null;

			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					playUrl = cursor.getString(cursor.getColumnIndex("url"));
				}

				cursor.close();
			}

			db.close();

			if ( playUrl != null ) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playUrl));
				intent.setDataAndType(Uri.parse(playUrl) , "video/*");
				startActivity(intent);
			}
		}



		/**
		 * Saves url into a "Video" folder under the app's external files directory and returns the
		 * absolute path, or null on any failure; mkdir's result is ignored, so an existing folder
		 * is fine. Bytes go through a 1 KB buffer until read returns -1. If the copy throws, the
		 * finally block deletes the partial file and the exception reaches the outer catch, so
		 * path stays null. An HTTP error status makes getInputStream throw, with the same null
		 * result.
		 */
		public String downloadFile( String url, String fileName ) {
			String path = null;

			try {
				String PATH = getExternalFilesDir( null ) + File.separator + "Video";
				File file = new File(PATH);
				file.mkdir();

				URL videoUrl = new URL(url);

				HttpURLConnection c = (HttpURLConnection) videoUrl.openConnection();
				c.setRequestMethod("GET");
				c.setDoOutput(false);
				c.connect();

				File videoFile = new File(file, fileName );

				FileOutputStream fos = new FileOutputStream( videoFile );

				InputStream is = null;
				boolean done = false;

				try {
					is = c.getInputStream();

					byte[] buffer = new byte[1024];
					int len1 = 0;
					while ((len1 = is.read(buffer)) > 0) {
						fos.write(buffer, 0, len1);
					}
					fos.close();
					done = true;
				} finally {
					try {
						if ( is != null )
							is.close();
					} catch (Exception ignored) {
					}
					// Closing a second time after a successful copy has no effect on an already
					// closed FileOutputStream; on failure, this is the only close.
					fos.close();
					c.disconnect();
					if ( !done )
						videoFile.delete();
				}

				path = videoFile.getAbsolutePath();

			} catch (Exception e) {					
				Log.d("Error....", e.toString());
			}

			return path;
		}

		/**
		 * Shared by every getView call; it is reassigned for each row before use.
		 */
		ViewHolder holder;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A recycled row brings back the holder stored as its view tag.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.video_list_item, null);

				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
				holder.nameView.setSelected( true );
				holder.iconView =  (ImageView) convertView.findViewById(R.id.img_icon);
				holder.arrowView = (ImageView) convertView.findViewById(R.id.img_arrow);
				holder.downloadButton = (ImageButton) convertView.findViewById(R.id.buttonDownload);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ListData item = getItem(position);

			holder.nameView.setText( item.name );
			holder.nameView.setTypeface( null, Typeface.NORMAL );
			holder.iconView.setVisibility( View.VISIBLE );
			holder.nameView.setSingleLine();
			holder.iconView.setEnabled( true );

			holder.iconView.setImageResource(R.drawable.fav_item_on);

			// Rows are recycled, and the download button's click handler treats any tag as "delete
			// the download". A tag left over from a previous row would therefore delete instead of
			// download.
			holder.downloadButton.setTag( null );

			// With isFavourite 1 the index is the position, so the branch below rests only on
			// whether the local and server stamps at that position are equal. Equal stamps show
			// the delete button, tagged with its drawable.
			int index = item.isFavourite == 1 ? position : -1;

			// if list data is updated (edit_timemStamp), then force update even when the video is downloaded.
			if ( item.isFavourite == 1 && ( index == -1 || editTimeStamps.get(position).intValue() == serverEditTimeStamps.get(position).intValue() ) ) {
				holder.arrowView.setVisibility( View.GONE );
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.downloadButton.setImageResource( R.drawable.delete_bg );
				holder.downloadButton.setEnabled(true);
				holder.downloadButton.setTag(R.drawable.delete_bg);

			} else {
				holder.arrowView.setVisibility( View.GONE );

				// While this id's download is running, the icon is disabled, so a second tap can't
				// start another task.
				if ( downloadingIds.contains( item.id ) ) {
					holder.downloadButton.setImageResource( R.drawable.downloading );
					holder.downloadButton.setEnabled(false);
				} else {
					holder.downloadButton.setImageResource( R.drawable.download );
					holder.downloadButton.setEnabled(true);
				}

				holder.downloadButton.setVisibility(View.VISIBLE);
			}

			// Listeners are set on every bind so they capture this row's position, not one left
			// from a recycled view.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ListData item = getItem(position);
					outerActivity().selectedVideoId = getItemId( position );

					int index = item.isFavourite == 1 ? position : -1;

					// Repeats getView's test, so the row plays the local copy exactly when the
					// delete button shows; otherwise it streams if a connection is present.
					if ( item.isFavourite == 1 && ( index == -1 || editTimeStamps.get(position).intValue() == serverEditTimeStamps.get(position).intValue() ) ) {
						playDownloadedVideo();

					} else {
						int id = item.id;
						if(NetworkConnection.checkInternetConnection( getApplicationContext())) {
							playStreamingVideo();
						}else{
							Toast toast = Toast.makeText(VideoFavActivity.this,getString(R.string.INTERNET_CONNECTION), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 5, 5);
							toast.show();
						}
					}

				}
			});

			// Tapping the star unfavorites the video: FavoriteUpdateTask writes 0 and reloads the
			// lists when done.
			holder.iconView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = getItem(position).id;
					new FavoriteUpdateTask( 0, id ).execute();
					notifyDataSetChanged();
				}
			});

			holder.downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					int id = getItem(position).id;

					// the clicked button's own tag marks a downloaded video
					if ( v.getTag() != null ) {
						removeDownload(id);

					} else {
						if(!NetworkConnection.checkInternetConnection( getApplicationContext())) {
							Toast toast = Toast.makeText( VideoFavActivity.this,getString(R.string.INTERNET_CONNECTION), Toast.LENGTH_LONG);
							toast.setGravity( Gravity.CENTER, 5, 5);
							toast.show();
							return;
						}

						// The id is recorded before the task starts, so the redraw right after
						// shows the downloading state.
						downloadingIds.add( id );
						new VideoDownloadTask( id ).execute();
					}

					notifyDataSetChanged();
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView nameView;
			ImageView iconView;
			ImageView arrowView;
			ImageButton downloadButton;
		}

		/**
		 * Lets the click listeners reach the activity's selectedVideoId field.
		 */
		final VideoFavActivity outerActivity() { 
			return VideoFavActivity.this;
		}

		/**
		 * Runs updateFavorite off the UI thread, then in onPostExecute reloads the three lists in
		 * the required order and refreshes the rows.
		 */
		private class FavoriteUpdateTask extends AsyncTask<String, Void, String> {

			private int mFav;
			private int mId;

			public FavoriteUpdateTask( int fav, int id ) {
				mFav = fav;
				mId = id;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {

				updateFavorite( mFav, mId );

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				loadFavVideos();
				loadEditTimeStamps();
				loadServerEditTimeStamps();

				VideoFavActivity.this.runOnUiThread(new Runnable () {
					@Override
					public void run() {	
						notifyDataSetChanged();
					}
				});
			}
		}

		/**
		 * Downloads one video: doInBackground looks up its stored url and calls downloadFile.
		 * onPostExecute, on the UI thread, clears the downloading mark and either saves the path
		 * or shows a failure toast.
		 */
		private class VideoDownloadTask extends AsyncTask<String, Void, String> {

			private String videoUrl = ConstantURL.VIDEO_URL;
			private int videoId;

			public VideoDownloadTask(int id) {
				videoId = id;
				videoUrl = videoUrl + id;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... arg0) {

				String playUrl = null;

				DatabaseHelper db = new DatabaseHelper( getApplicationContext() );
				db.openDatabase();
				Cursor cursor = db.getVideoFromListByID( videoId );

				if (cursor != null)
				{
					if (cursor.moveToFirst())
					{
						playUrl = cursor.getString(cursor.getColumnIndex("url"));
					}

					cursor.close();
				}

				db.close();

				String downloadedPath = null;

				if ( playUrl != null ) {
					// The extension is taken from the last "." in the URL path's last segment, so
					// ".../clip.mp4" is saved as "<random uuid>.mp4". The random name keeps repeated
					// downloads from overwriting each other.
					String lastSegment = Uri.parse( playUrl ).getLastPathSegment();
					String playFormat = ( lastSegment != null && lastSegment.lastIndexOf(".") >= 0 ) ? lastSegment.substring( lastSegment.lastIndexOf(".") ) : "";

					String fn = UUID.randomUUID().toString();

					downloadedPath = downloadFile( playUrl, fn + playFormat );
				}

				return downloadedPath;
			}

			@Override
			protected void onPostExecute(String downloadedPath) {
				super.onPostExecute(downloadedPath);

				// Integer.valueOf selects remove(Object); remove(int) would treat the id as a list
				// index.
				downloadingIds.remove( Integer.valueOf( videoId ) );

				if ( downloadedPath != null ) {
					saveDownloadedVideo( videoId, downloadedPath );

				} else {
					Toast.makeText( VideoFavActivity.this, "Couldn't download video.", Toast.LENGTH_SHORT).show();
				}

				VideoFavActivity.this.runOnUiThread(new Runnable () {
					@Override
					public void run() {	
						notifyDataSetChanged();
					}
				});
			}

		}
	}

}
