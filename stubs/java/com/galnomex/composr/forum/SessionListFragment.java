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

/**
 * Shared by the forum library's list stand-ins (ActiveList, MailFragment; not in the repo): a plain
 * list that, each time it shows, connects the forum session, loads its rows off the main thread and
 * shows them, or toasts the error.
 */
abstract class SessionListFragment extends Fragment {
    protected ArrayAdapter<String> adapter;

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
                new Loader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, session);
            }
        });
    }

    /** Off the main thread: the forum's answer for this list. */
    protected abstract Object load(Session session) throws Exception;

    /** On the main thread, while the list is shown: the answer of load. */
    protected abstract void show(Object result);

    private class Loader extends AsyncTask<Session, Void, Object> {
        @Override
        protected Object doInBackground(Session... sessions) {
            try {
                return load(sessions[0]);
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
            show(result);
        }
    }
}
