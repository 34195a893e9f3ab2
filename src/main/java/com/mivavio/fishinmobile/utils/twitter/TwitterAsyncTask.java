/*
 * Fetches a screen name's tweets off the main thread and stores up to five of them as JSON in
 * SharedPreferences. Params are positional: index 0 is the screen name, 1 a TwitterAsyncCallback
 * and 2 a Context. A missing or wrongly typed callback or context becomes null. onPostExecute
 * saves the tweets and then calls the callback.
 */
package com.mivavio.fishinmobile.utils.twitter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.mivavio.fishinmobile.MainActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class TwitterAsyncTask extends AsyncTask<Object, Void, List<TwitterTweet>> {

    public interface TwitterAsyncCallback {
        void tweetsRefreshed();
    }

    TwitterAsyncCallback callback;
    Context context;

    @Override
    protected List<TwitterTweet> doInBackground(Object... params) {

        try {
            callback = (TwitterAsyncCallback) params[1];
        } catch (Exception ex) {
            this.callback = null;
        }

        try {
            this.context = (Context) params[2];
        } catch (Exception ex) {
            // Without a context, onPostExecute neither saves nor resets the request status, so the
            // status is reset here instead.
            MainActivity.twitterRequestStatus = 0;
            this.context = null;
        }

        List<TwitterTweet> results = null;
        ArrayList<TwitterTweet> twitterTweetArrayList = null;

        if (params.length > 0) {
            twitterTweetArrayList = new TwitterAPI("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET").getTwitterTweets(params[0].toString());
            results = twitterTweetArrayList;
        }
        if (results != null) {
            // subList returns a view of the first five items; shorter lists are returned whole.
            if (twitterTweetArrayList.size() >= 5) {
                results = twitterTweetArrayList.subList(0, 5);
            }
            return results;
        } else {
            return null;
        }

    }

    @Override
    protected void onPostExecute(List<TwitterTweet> results) {
        if (context != null) {
            MainActivity.twitterRequestStatus = 0;
            if (results != null) {
                SharedPreferences settings = context.getSharedPreferences("twitter_prefs", 0);
                SharedPreferences.Editor editor = settings.edit();

                // Save TwitterTweet in json format
                editor.putString("twitter_prefs_tweets", new TwitterAPI("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET").convertTwitterTweetToJson(results));

                // commit writes synchronously on the main thread.
                editor.commit();
            }

        }
        // The callback runs even when no tweets were fetched or saved.
        if (callback != null) {
            callback.tweetsRefreshed();
        }
    }
}
