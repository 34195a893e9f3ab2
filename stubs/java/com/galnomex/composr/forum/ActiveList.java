package com.galnomex.composr.forum;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Vector;

/**
 * Stands in for the forum library's active-users list (not in the repo): the names of the users
 * the forum reports as online (get_online_users).
 */
public class ActiveList extends Fragment {
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        final Session session = DiscussionForumManager.getInstance().getSession();
        session.connect(new Session.SessionListener() {
            @Override
            public void onError(String err) {
                if (isAdded()) {
                    Toast.makeText(getActivity(), err, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess() {
                new UserLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, session);
            }
        });
    }

    private class UserLoader extends AsyncTask<Session, Void, Object> {
        @Override
        protected Object doInBackground(Session... sessions) {
            try {
                return sessions[0].execute("get_online_users", new Vector<Object>());
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (!isAdded()) {
                return;
            }
            if (result instanceof Exception) {
                Toast.makeText(getActivity(), ((Exception) result).getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            adapter.clear();
            for (Object user : (Object[]) ((HashMap) result).get("list")) {
                adapter.add((String) ((HashMap) user).get("username"));
            }
        }
    }
}
