/*
 * Lists the user's favourite articles from the local database. Each row shows a download button
 * when the article needs fetching, and tapping a current row opens it. Three lists are read by row
 * position: articles, editTimeStamps (local) and serverEditTimeStamps. onResume, a favourite
 * change and a finished download all reload them in that order. Tapping a row or its download
 * button starts ArticleDownloadTask, and the article's id stays in downloadingIds until the task
 * ends. Tapping the star clears the favourite through FavoriteUpdateTask. An empty list shows a
 * message in which the star character is drawn as an icon.
 */
package com.mivavio.fishinmobile;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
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

public class ArticlesFavActivity extends Activity {
	
	private ListView listView;
	private TextView emptyMessageView;
	/**
	 * The adapter keeps this same list object, so clearing and refilling it here changes what the
	 * adapter shows.
	 */
	ArrayList<ListData> articles = new ArrayList<ListData>();
	private ArrayList<Integer> editTimeStamps = new ArrayList<Integer>();
	private ArrayList<Integer> serverEditTimeStamps = new ArrayList<Integer>();
	/**
	 * Ids of articles whose download is still running; their rows show a disabled downloading
	 * icon.
	 */
	private ArrayList<Integer> downloadingIds = new ArrayList<Integer>();
	/**
	 * Id of the last tapped row, passed as the "id" extra to ArticleDetailViewActivity.
	 */
	private long selectedId;
	
	private void loadFavArticles(){
    	DatabaseHelper myDb = new DatabaseHelper(getApplicationContext());
    	myDb.openDatabase();
		Cursor cur = myDb.getFavArticles();
		// A null cursor leaves the previous list untouched; otherwise the list is rebuilt from
		// scratch and a fresh adapter is set.
		if(cur!=null){
			articles.clear();
			if (cur.moveToFirst()) {
			    do {
			    	ListData data = new ListData(cur.getInt(cur.getColumnIndex("IDArticles")), cur.getString(cur.getColumnIndex("Title")), cur.getInt(cur.getColumnIndex("Is_Downloaded")));
			        articles.add(data);
			    } while (cur.moveToNext());
			}
			cur.close();
		}
		myDb.close();
		if(articles.size()>0){
	        listView.setAdapter(null);
	        FavArticlesAdapter adapter = new FavArticlesAdapter(articles, this);
	        listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
			emptyMessageView.setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.GONE);
			emptyMessageView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Looks up each article's server time stamp by its id, in the order of articles. An article no
	 * longer in the server list keeps its local time stamp. With no articles nothing is queried,
	 * and serverEditTimeStamps keeps its old values.
	 */
	private void loadServerEditTimeStamps(){
		if(articles.size()>0){
	    	DatabaseHelper myDb = new DatabaseHelper(getApplicationContext());
	    	myDb.openDatabase();
			serverEditTimeStamps.clear();
    		for(int i=0 ; i<articles.size() ; i++){
				Cursor cursor = myDb.getFavArticleEditTimeStampsAtServer("" + articles.get(i).id);
				// The fallback reads editTimeStamps at the same index, so loadEditTimeStamps must
				// run before this method.
				serverEditTimeStamps.add(cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("EditTimeStamp")) : editTimeStamps.get(i));
				cursor.close();
    		}
			myDb.close();
		}
	}
	
	/**
	 * Index i is read as the local time stamp of articles.get(i), so the cursor's row order is
	 * expected to match getFavArticles.
	 */
	private void loadEditTimeStamps(){
		DatabaseHelper myDb = new DatabaseHelper(getApplicationContext());
    	myDb.openDatabase();
		Cursor cursor = myDb.getFavArticleEditTimeStamps();
		if(cursor!=null){
			editTimeStamps.clear();
			if (cursor.moveToFirst()) {
			    do {
			    	editTimeStamps.add(cursor.getInt(cursor.getColumnIndex("EditTimeStamp")));
			    } while (cursor.moveToNext());
			}
			cursor.close();
		}
		myDb.close();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_category_list);
		listView = (ListView)findViewById(R.id.log_list);
		emptyMessageView = (TextView)findViewById(R.id.txt_no_fav_msg);
		// The span set below covers the single character from index 74 to 75; if this text
		// changes, those indices must move with the star.
		SpannableStringBuilder builder = new SpannableStringBuilder("You do not have any items marked as Favorites.\n\nTo add a Favorite tap the \u2605 next to an item.");
		Bitmap unFavBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.fav_item_off);
		// Replace the star character with the favourite icon
		builder.setSpan(new ImageSpan(this, unFavBitmap), 74, 75, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		emptyMessageView.setText(builder);
        new AppUsagePingingSystem(this).execute("");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    	// The order matters: the server stamps fall back to the local stamps, and both are indexed
    	// by the articles list.
    	loadFavArticles();
    	loadEditTimeStamps();
    	loadServerEditTimeStamps();
    }
    
    private class FavArticlesAdapter extends BaseAdapter{

        private LayoutInflater inflater;
        private ArrayList<ListData> articles;
        ViewHolder holder;
        Activity activity;

        /**
         * The adapter keeps a reference to the activity's articles list, not a copy, so reloads
         * show without a new adapter.
         */
        public FavArticlesAdapter(ArrayList<ListData> articles, Activity activity){
        	inflater = LayoutInflater.from(ArticlesFavActivity.this);
        	this.articles = articles;
        	this.activity=activity;
        }
        
        private class ArticleDownloadTask extends AsyncTask<String, Void, String> {
        	
        	private String url = ConstantURL.ARTICLE_URL;
        	private int articleId;
        	
        	/**
        	 * The id is appended to the base article URL; for id 42 the request goes to
        	 * ARTICLE_URL followed by "42".
        	 */
        	public ArticleDownloadTask(int articleId){
        		super();
        		this.articleId = articleId;
        		url += articleId;
        	}
        	
        	@Override
            protected String doInBackground(String... arg0) {
            	NetworkConnection connection = new NetworkConnection(ArticlesFavActivity.this);
    	        String articleJson = connection.webServiceCallURL(url, null, null, true);
    	        return articleJson;
            }

            @Override
            protected void onPostExecute(String result) {
            	super.onPostExecute(result);
            	// The cast makes remove match the id as a value. Passing the bare int would remove
            	// by index; with id 7 in the list [7], that would ask for element 7.
            	downloadingIds.remove((Integer)articleId);
            	saveDownloadedArticle(result);
            	ArticlesFavActivity.this.runOnUiThread(new Runnable() {
            	    public void run() {
            	    	notifyDataSetChanged();
            	    }
            	});
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }

        /**
         * Writes the favourite flag in the background, then reloads all three lists and refreshes
         * the rows in onPostExecute.
         */
        private class FavoriteUpdateTask extends AsyncTask<String, Void, String> {
        	
        	private int favorite, articleId;

        	public FavoriteUpdateTask(int favorite, int articleId) {
				super();
				this.favorite = favorite;
				this.articleId = articleId;
			}

			@Override
            protected String doInBackground(String... arg0) {
            	setFavorite(favorite, articleId);
            	return null;
            }

            @Override
            protected void onPostExecute(String result) {
            	super.onPostExecute(result);
            	loadFavArticles();
            	loadEditTimeStamps();
            	loadServerEditTimeStamps();
            	ArticlesFavActivity.this.runOnUiThread(new Runnable() {
            	    public void run() {
            	    	notifyDataSetChanged();
            	    }
            	});
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }
        
        /**
         * Synchronized on the adapter so that writes from several tasks run one at a time.
         * Database errors are printed and otherwise ignored. Because this runs on a worker thread,
         * the refresh is posted to the UI thread.
         */
        private synchronized void setFavorite(int isFav, int id){
        	ContentValues cv = new ContentValues();
        	cv.put("Is_favorite", isFav);
			try{
				DatabaseHelper mDb = new DatabaseHelper(getApplicationContext());
				mDb.openDatabase();
				mDb.updateArticle(id, cv);
				mDb.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			ArticlesFavActivity.this.runOnUiThread(new Runnable() {
			    public void run() {
			    	notifyDataSetChanged();
			    }
			});
        }
        
        /**
         * Stores the downloaded article, reloads all three lists and tells the user to tap again.
         * Any exception is logged, the database closed and the user told.
         */
        private synchronized void saveDownloadedArticle(String articleJson){
        	DatabaseHelper mDb = new DatabaseHelper(getApplicationContext());
        	try{
        	// A null result, such as a failed download, saves and reloads nothing and shows no
        	// message; the row still loses its downloading state because the caller already
        	// removed the id.
        	if(articleJson!=null){
				mDb.openDatabase();
				mDb.saveArticle(articleJson);
				mDb.close();
				loadFavArticles();
		    	loadEditTimeStamps();
		    	loadServerEditTimeStamps();
				ArticlesFavActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						notifyDataSetChanged();
						Toast.makeText(activity, "Article downloaded, touch article title again to open it.",
								Toast.LENGTH_SHORT).show();
					}
				});
        	}
        	}catch(Exception e){
        		e.printStackTrace();
        		mDb.close();
        		Toast.makeText(activity, "Article could not be saved, please try downloading it again.", Toast.LENGTH_SHORT).show();
        	}
        }

		@Override
		public ListData getItem(int position) {
			return articles.get(position);
		}

		@Override
		public int getCount() {
			return articles.size();
		}

		@Override
		public long getItemId(int position) {
			return articles.get(position).id;
		}

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            // Recycled rows reuse their holder, and the shared holder field always points at the
            // row being bound.
            if(convertView == null){
                convertView = inflater.inflate( R.layout.article_list_item, null);
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.txt_name);
				holder.title.setSelected(true);
				holder.icon = (ImageView)convertView.findViewById(R.id.img_icon);
				holder.arrow = (ImageView)convertView.findViewById(R.id.img_arrow);
				holder.downloadButton = (ImageButton)convertView.findViewById(R.id.buttonDownload);
				convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            final ListData data = getItem(position);
            // Every shown property is set again on each bind, because a recycled view keeps the
            // previous row's state.
            holder.title.setText(data.name);
            holder.title.setTypeface(null, Typeface.NORMAL);
            holder.icon.setVisibility(View.VISIBLE);
            holder.title.setSingleLine();
            
            holder.icon.setEnabled(true);
            holder.icon.setImageResource(R.drawable.fav_item_on);
            
            // An article is up to date when its local edit time stamp matches the server's
            int selectedIndex = data.isFavourite==1? position : -1;
            // When isFavourite is 1, selectedIndex equals position, so both controls are hidden
            // only when the two stamps at that position match. With local 100 and server 120, the
            // download button appears.
            if(data.isFavourite==1 && (selectedIndex==-1 || editTimeStamps.get(position).intValue() == serverEditTimeStamps.get(position).intValue())){
				holder.arrow.setVisibility(View.GONE);
				holder.downloadButton.setVisibility(View.GONE);
            }else{
				holder.arrow.setVisibility(View.GONE);
				// While a download for this id is running, the button is disabled so it cannot
				// start a second one.
				if(downloadingIds.contains(data.id)){
					holder.downloadButton.setImageResource(R.drawable.downloading);
					holder.downloadButton.setEnabled(false);
				}else{
					holder.downloadButton.setImageResource(R.drawable.download);
					holder.downloadButton.setEnabled(true);
				}
				holder.downloadButton.setVisibility(View.VISIBLE);
            }

            // The tap repeats the test used when binding. A row not marked 1, or one whose stamps
            // differ, starts a download if online and otherwise shows a centred message. Any other
            // row opens the detail screen.
            convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				    final ListData data = getItem(position);
					selectedId=getItemId(position);
		            int selectedIndex = data.isFavourite==1? position: -1;
		            if(data.isFavourite!=1 || (selectedIndex != -1 && editTimeStamps.get(position).intValue() != serverEditTimeStamps.get(position).intValue())){
						int selectedArticleId = data.id;
						if(NetworkConnection.checkInternetConnection(ArticlesFavActivity.this.getApplicationContext())){
							// The id is added before the refresh so that the row shows the
							// disabled downloading icon right away.
							downloadingIds.add(selectedArticleId);
							new ArticleDownloadTask(selectedArticleId).execute();
							notifyDataSetChanged();
						}else{
				            Toast toast = Toast.makeText(ArticlesFavActivity.this, ArticlesFavActivity.this.getString(R.string.INTERNET_CONNECTION), Toast.LENGTH_LONG);
				            toast.setGravity(Gravity.CENTER, 5, 5);
				            toast.show();
						}
		        	}else{
	            		Intent intent = new Intent(ArticlesFavActivity.this , ArticleDetailViewActivity.class);
	            		Bundle bundle = new Bundle();
	                	bundle.putLong("id", selectedId);
	                	intent.putExtras(bundle);
	            		ArticlesFavActivity.this.startActivity(intent);
					}
				}
			});

            // Every row here is a favourite, so tapping the star always writes 0 and removes the
            // mark.
            holder.icon.setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View v){
    				final ListData data = getItem(position);
    				int articleId = data.id;
    				new FavoriteUpdateTask(0,articleId).execute();
                	notifyDataSetChanged();
    			}
    		});
            
            // Starts a download without the time stamp test the row tap applies.
            holder.downloadButton.setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View v){
    				int selectedArticleId = getItem(position).id;
    				if(NetworkConnection.checkInternetConnection(ArticlesFavActivity.this.getApplicationContext())){
    					downloadingIds.add(selectedArticleId);
    					new ArticleDownloadTask(selectedArticleId).execute();
    					notifyDataSetChanged();
    				}else{
			            Toast toast = Toast.makeText(ArticlesFavActivity.this, ArticlesFavActivity.this.getString(R.string.INTERNET_CONNECTION), Toast.LENGTH_LONG);
			            toast.setGravity(Gravity.CENTER, 5, 5);
			            toast.show();
    				}
    			}
            });
            
            return convertView;
        }

        /**
         * Caches a row's child views so that getView does not look them up again on each bind.
         */
        class ViewHolder{
            TextView title;
            ImageView icon, arrow;
            ImageButton downloadButton;
        }
    }
}
