/*
 * Shows an about screen as a dialog with version text, a site link, a support email link, social
 * buttons, a legal notice and a list of tweets. The constructor does all of the setup. When the
 * device is online and MainActivity.twitterRequestStatus is 0, it starts a TwitterAsyncTask. It
 * then fills the tweet list from JSON stored in the "twitter_prefs" preferences, and it records
 * those tweets' IDs as visited in the same store. The social buttons open the native app when one
 * is available and fall back to the web page otherwise.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavio.fishinmobile.MainActivity;
import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.Constants;
import com.mivavio.fishinmobile.utils.NetworkConnection;
import com.mivavio.fishinmobile.utils.twitter.TwitterAPI;
import com.mivavio.fishinmobile.utils.twitter.TwitterAsyncTask;
import com.mivavio.fishinmobile.utils.twitter.TwitterTweet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AboutDialog extends Dialog {

    /**
     * Kept for the click listeners and the preference lookups, which start activities and read
     * preferences through this context rather than through the dialog.
     */
    private Context context;

    public AboutDialog(Context context) {
        super(context,R.style.customDialog);
        this.context = context;
        // The fetch is only attempted when online, but the tweet list below is built from stored
        // preferences either way, so offline the dialog still shows whatever was saved before.
        if(NetworkConnection.checkInternetConnection(context))
        {
            // only start a new request when no other one is running
            if(MainActivity.twitterRequestStatus==0)
            new TwitterAsyncTask().execute("Baitbox",null,this.context);
        }
		// The view lookups below depend on this call; findViewById on the dialog finds nothing
		// until the content view is set.
		setContentView(R.layout.about);
		TextView version=(TextView) findViewById(R.id.TXV_VERSION_NUMBER);
		version.setText("All rights reserved. Version "+Constants.APPLICATION_VERSION_NAME);

		SpannableString content = new SpannableString("Check out our site for additional tools and resources :\nhttps://www.baitbox.example");
		// Offset 56 is the length of the prompt text including its colon and newline. The
		// underline therefore starts exactly at the address, and the yellow span below covers only
		// the prompt.
		content.setSpan(new UnderlineSpan(), 56, content.length(), 0);
		content.setSpan(new ForegroundColorSpan(Color.YELLOW),0,56,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView link=(TextView) findViewById(R.id.TXV_SITELINK);
        link.setClickable(true);
        link.setFocusable(true);
        link.setTextColor(Color.parseColor("#FFFFFF"));
        link.setText(content);
		link.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( "https://www.baitbox.example" ) );
				context.startActivity( browse );

			}
		});

		SpannableString emailtoSupport = new SpannableString("support@baitbox.example");
		// The underline covers the whole address.
		emailtoSupport.setSpan(new UnderlineSpan(), 0, emailtoSupport.length(), 0);
		TextView emailtext=(TextView) findViewById(R.id.emailTextSupport);
		emailtext.setClickable(true);
		emailtext.setFocusable(true);
		emailtext.setTextColor(Color.parseColor("#FFFFFF"));
		emailtext.setText(emailtoSupport);
		emailtext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // ACTION_SENDTO with a bare mailto: URI limits the candidates to mail apps; the
                // recipient is passed in EXTRA_EMAIL instead of in the URI.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@baitbox.example"});
                // Puts the OS release, manufacturer, model and APPLICATION_VERSION_CODE into the
                // subject, giving something like "device is android-<release> <maker> <model>, app
                // is v42".
                String deviceinfo= "device is android-"+Build.VERSION.RELEASE+" "+Build.MANUFACTURER+" "+Build.MODEL +", app is v"+Constants.APPLICATION_VERSION_CODE;
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Baitbox query ("+deviceinfo+")");

                context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            }
        });

		Button closeButton = (Button) findViewById(R.id.BTN_CLOSE);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View dialog)
			{
				dismiss();
			}
		});


		Button legal = (Button) findViewById(R.id.BTN_LEGAL);
		legal.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View dialog)
			{
				// The negative button's listener is empty because AlertDialog closes itself when
				// any of its buttons is tapped.
				new AlertDialog.Builder(context).setTitle("Legal").setMessage("Except for these specified uses, no part of the materials available in this product may be copied, photocopied, reproduced, translated or reduced to any electronic medium or machine-readable form, in whole or in part, without prior written consent of Baitbox LLC. Any other reproduction in any form without the permission of Baitbox LLC is prohibited. Distribution for commercial purposes is prohibited.").setNegativeButton(R.string.GLOBAL_CLOSE, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}
		});

        /*initialise twitter */
        ListView twitList = (ListView) findViewById(R.id.tweetsList);
        ImageButton fbButton = (ImageButton) findViewById(R.id.showFB);
        fbButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View twitButton) {
                context.startActivity(getOpenFacebookIntent(context));

            }

        });

        ImageButton twitButton = (ImageButton) findViewById(R.id.showTwitter);
        twitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View twitButton) {
                try {
                    // get the Twitter app if possible
                    context.startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("twitter://user?screen_name=Baitbox")));
                } catch (Exception e) {
                    context.startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://twitter.com/#!/Baitbox")));
                }
            }

        });

        // The adapter keeps the list parsed from the stored JSON at this moment; nothing in this
        // dialog replaces that list later.
        twitList.setAdapter(new TweetListAdapter(context, getTweets()));
        // Runs after the list is built so that the IDs marked visited match the tweets just shown;
        // getTweets parses the stored JSON a second time for this.
        updateVisitedTweets();
	}


    /**
     * Shows one tweet_list_item row per parsed tweet. getItem returns the position, not the tweet,
     * so getView reads tweets straight from the list.
     */
    private class TweetListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<TwitterTweet> tweets;

        public TweetListAdapter(Context context, List<TwitterTweet> tweets) {
            inflater = LayoutInflater.from(context);
            this.tweets = tweets;
        }

        public int getCount() {
            // A null list gives zero rows instead of a NullPointerException.
            return tweets != null ? tweets.size() : 0;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }


        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final TweetViewHolder viewHolder;
            // The ListView recycles rows, so a view is inflated and its child views cached in a
            // holder only when no recycled view is passed in.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tweet_list_item, null);
                viewHolder = new TweetViewHolder();
                viewHolder.text = (TextView) convertView.findViewById(R.id.tweet_text);
                viewHolder.author = (TextView) convertView.findViewById(R.id.tweet_author);
                viewHolder.date = (TextView) convertView.findViewById(R.id.tweet_date);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TweetViewHolder) convertView.getTag();
            }

            viewHolder.text.setText(tweets.get(position).getText());

            if (tweets.get(position).getText().contains("https://")) {

                // open the last link of the tweet when its text is tapped
                String[] textSplit = tweets.get(position).getText().split("https://");
                final String url = "https://" + textSplit[textSplit.length - 1];



                viewHolder.text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(browse);

                    }
                });
            } else {
                // Clearing the listener is needed because a recycled row may still carry the link
                // listener of the tweet it showed before.
                viewHolder.text.setOnClickListener(null);
            }


            viewHolder.author.setText(tweets.get(position).getTwitterUser().getName());

            // A createdAt string that fails to parse leaves the date blank instead of stopping the
            // row from being drawn.
            try {
                viewHolder.date.setText(getTwitterDateFormatted(tweets.get(position).getCreatedAt()));
            } catch (ParseException e) {
                viewHolder.date.setText("");
            }

            return convertView;
        }


        class TweetViewHolder {
            TextView text;
            TextView author;
            TextView date;
        }
    }

    public static Intent getOpenFacebookIntent(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/FACEBOOK_PAGE_ID"));
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/baitbox"));
        }
    }

    /**
     * Parses Twitter's createdAt form, such as "Wed Aug 27 13:08:45 +0000 2008", with English day
     * and month names whatever the device locale. On a device set to UTC this yields "Aug 27 2008
     * | 13:08". The output pattern uses the default locale and time zone, and input that doesn't
     * match throws ParseException.
     */
    public static String getTwitterDateFormatted(String twitterDate) throws ParseException {
        SimpleDateFormat sf = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZZ yyyy", Locale.ENGLISH);
        sf.setLenient(true);
        Date date = sf.parse(twitterDate);
        sf = new SimpleDateFormat("MMM dd yyyy | HH:mm");

        return sf.format(date);
    }

    /**
     * Reads the tweet JSON saved under "twitter_prefs_tweets", using "[]" when the key is absent;
     * the TwitterAPI built with empty strings is used here only for the JSON conversion.
     */
    public List<TwitterTweet> getTweets() {
        SharedPreferences sp = context.getSharedPreferences("twitter_prefs", Context.MODE_PRIVATE);
        String json = sp.getString("twitter_prefs_tweets", "[]");
        TwitterAPI twitter = new TwitterAPI("", "");
        return twitter.convertJsonToTwitterTweet(json);
    }

    /**
     * Saves the IDs of the currently stored tweets under "twitter_prefs_tweets_visited"; commit()
     * writes synchronously, so the value is stored before the constructor returns.
     */
    public void updateVisitedTweets() {
        String visitedTweets = TwitterAPI.convertToVisitedTweetIDsString(getTweets());
        SharedPreferences sp = context.getSharedPreferences("twitter_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("twitter_prefs_tweets_visited", visitedTweets);
        edit.commit();
    }
}
