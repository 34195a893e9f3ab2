package com.galnomex.composr.forum;

import android.app.Application;

/**
 * Stands in for the forum library's server entry (not in the repo): where the forum is and who
 * logs in. The app sets url, username and password; the colours, name and icon come from the
 * forum's own settings once a Session has connected (see Session.connect).
 */
public class Server {
    /** The site address; the forum's XML-RPC endpoint is url + "/forum/xmlrpc". */
    public String url;
    /** "0" means no login. */
    public String username;
    public String password;
    /** "#RRGGBB". */
    public String color;
    public String name;
    public String iconUrl;
    /** "#RRGGBB". */
    public String statusBarColor;

    public Server(Application application) {
        name = application.getApplicationInfo().loadLabel(application.getPackageManager()).toString();
    }
}
