package com.galnomex.composr.forum;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Stands in for the forum library's inbox list (not in the repo): the messages of the box whose
 * type is "INBOX" (get_box_info, get_box); a tap opens the conversation.
 */
public class MailFragment extends Fragment {
    private final ArrayList<InboxItem> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String inboxId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InboxItem item = items.get(position);
                Intent intent = new Intent(getActivity(), ConversationFragment.class);
                intent.putExtra("id", item.id);
                intent.putExtra("boxid", inboxId);
                intent.putExtra("name", item.subject);
                intent.putExtra("moderator", item.senderId);
                intent.putExtra("background", DiscussionForumManager.getInstance().getSession().getServer().color);
                startActivity(intent);
            }
        });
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
                new InboxLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, session);
            }
        });
    }

    private class InboxLoader extends AsyncTask<Session, Void, Object> {
        @Override
        protected Object doInBackground(Session... sessions) {
            try {
                HashMap info = (HashMap) sessions[0].execute("get_box_info", new Vector<Object>());
                String boxId = null;
                for (Object box : (Object[]) info.get("list")) {
                    if ("INBOX".equals(((HashMap) box).get("box_type"))) {
                        boxId = (String) ((HashMap) box).get("box_id");
                    }
                }
                Vector<Object> params = new Vector<>();
                params.add(boxId);
                inboxId = boxId;
                return sessions[0].execute("get_box", params);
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
            items.clear();
            adapter.clear();
            for (Object entry : (Object[]) ((HashMap) result).get("list")) {
                HashMap data = (HashMap) entry;
                InboxItem item = new InboxItem();
                item.id = (String) data.get("msg_id");
                item.unread = Integer.valueOf(1).equals(data.get("msg_state"));
                item.date = String.valueOf(data.get("sent_date"));
                item.subject = new String((byte[]) data.get("msg_subject"));
                item.sender = new String((byte[]) data.get("msg_from"));
                item.senderId = (String) data.get("msg_from_id");
                items.add(item);
                adapter.add((item.unread ? "(new) " : "") + item.sender + ": " + item.subject);
            }
        }
    }
}
