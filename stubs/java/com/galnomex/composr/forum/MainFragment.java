package com.galnomex.composr.forum;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Stands in for the forum library's main screen (not in the repo): the forum's categories from
 * get_forum, drawn by CategoryAdapter in the forum's theme.
 */
public class MainFragment extends Activity {
    private final ArrayList<Category> categories = new ArrayList<>();
    private CategoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final DiscussionForumManager forumManager = DiscussionForumManager.getInstance();
        final Session session = forumManager.getSession();
        String theme = session.getConfig().theme;
        ThemeSetter.applyTheme(this, theme);
        super.onCreate(savedInstanceState);
        ThemeSetter.applyColors(this, theme);
        setTitle(session.getServer().name);

        ListView list = new ListView(this);
        adapter = new CategoryAdapter(categories, this, forumManager);
        list.setAdapter(adapter);
        setContentView(list);

        session.connect(new Session.SessionListener() {
            @Override
            public void onError(String err) {
                Toast.makeText(MainFragment.this, err, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess() {
                new CategoryLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, session);
            }
        });
    }

    private class CategoryLoader extends AsyncTask<Session, Void, Object> {
        @Override
        protected Object doInBackground(Session... sessions) {
            try {
                return sessions[0].execute("get_forum", new Vector<Object>());
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result instanceof Exception) {
                Toast.makeText(MainFragment.this, ((Exception) result).getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            categories.clear();
            for (Object entry : (Object[]) ((HashMap) result).get("list")) {
                HashMap data = (HashMap) entry;
                Category category = new Category();
                category.name = (String) data.get("name");
                category.description = (String) data.get("description");
                category.type = (String) data.get("type");
                category.topicCount = String.valueOf(data.get("topic_count"));
                category.postCount = String.valueOf(data.get("post_count"));
                category.colour = (String) data.get("colour");
                category.iconName = (String) data.get("icon_url");
                categories.add(category);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
