package com.galnomex.composr.forum;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Vector;

/**
 * Stands in for the forum library's conversation screen (not in the repo): one private message
 * (extra "id") fetched with get_message, titled by extra "name", on the extra "background" colour.
 */
public class ConversationFragment extends Activity {
    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        String background = extras.getString("background");
        ThemeSetter.applyTheme(this, background);
        super.onCreate(savedInstanceState);
        ThemeSetter.applyColors(this, background);
        setTitle(extras.getString("name"));

        ScrollView scroll = new ScrollView(this);
        if (background != null) {
            scroll.setBackgroundColor(Color.parseColor(background));
        }
        text = new TextView(this);
        text.setPadding(24, 24, 24, 24);
        scroll.addView(text);
        setContentView(scroll);

        new MessageLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, extras.getString("id"));
    }

    private class MessageLoader extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... ids) {
            try {
                Vector<Object> params = new Vector<>();
                params.add(ids[0]);
                HashMap message = (HashMap) DiscussionForumManager.getInstance().getSession()
                        .execute("get_message", params);
                return "From " + new String((byte[]) message.get("msg_from")) + ", " + message.get("sent_date")
                        + "\n\n" + new String((byte[]) message.get("msg_subject"))
                        + "\n\n" + new String((byte[]) message.get("text_body"));
            } catch (Exception e) {
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            text.setText(result);
        }
    }
}
