package com.galnomex.composr.forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Stands in for the forum library's inbox list (not in the repo): the messages of the box whose
 * type is "INBOX" (get_box_info, get_box); a tap opens the conversation.
 */
public class MailFragment extends SessionListFragment {
    private final ArrayList<InboxItem> items = new ArrayList<>();
    private String inboxId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) super.onCreateView(inflater, container, savedInstanceState);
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
    protected Object load(Session session) throws Exception {
        HashMap info = (HashMap) session.execute("get_box_info", new Vector<Object>());
        String boxId = null;
        for (Object box : (Object[]) info.get("list")) {
            if ("INBOX".equals(((HashMap) box).get("box_type"))) {
                boxId = (String) ((HashMap) box).get("box_id");
            }
        }
        Vector<Object> params = new Vector<>();
        params.add(boxId);
        inboxId = boxId;
        return session.execute("get_box", params);
    }

    @Override
    protected void show(Object result) {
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
