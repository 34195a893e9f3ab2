package com.galnomex.composr.forum;

/**
 * Stands in for the forum library's inbox entry (not in the repo): one private message as listed
 * by get_box.
 */
public class InboxItem {
    public String id;
    public String sender;
    public String subject;
    public String senderId;
    public String date;
    public boolean unread;
}
