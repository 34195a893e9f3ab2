package com.galnomex.composr.forum;

import java.util.HashMap;
import java.util.Vector;

/**
 * Stands in for the forum library's active-users list (not in the repo): the names of the users
 * the forum reports as online (get_online_users).
 */
public class ActiveList extends SessionListFragment {

    @Override
    protected Object load(Session session) throws Exception {
        return session.execute("get_online_users", new Vector<Object>());
    }

    @Override
    protected void show(Object result) {
        adapter.clear();
        for (Object user : (Object[]) ((HashMap) result).get("list")) {
            adapter.add((String) ((HashMap) user).get("username"));
        }
    }
}
