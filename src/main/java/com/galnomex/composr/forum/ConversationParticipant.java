/*
 * Holds one forum participant's id, name, colour and status next to an avatar image view. The
 * avatar is fetched through the shared Universal Image Loader singleton, so that loader must be
 * initialised before setImage is first called. The status setter dims the view for status "O".
 */
package com.galnomex.composr.forum;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ConversationParticipant extends ImageView {

    public String getUserColor() {
        return userColor;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public String getUsername() {
        return username;
    }

    private String userColor;
    private String userId;
    private String userStatus;

    private String username;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Only strings containing "://" go to the image loader, which fills the view asynchronously;
     * anything else, such as a bare file name, gets the fixed L0 drawable instead. A null
     * avatarUrl throws NullPointerException.
     */
    public void setImage(String avatarUrl) {

        if (avatarUrl.contains("://")) {
            imageLoader.displayImage(avatarUrl, this);
        } else {
            this.setImageResource(R.drawable.L0);
        }
    }

    public void setUserColor(String color) {
        userColor = color;
    }

    /**
     * The API check lets the same call work on old and new platforms, and the annotation silences
     * the lint warning for setImageAlpha.
     */
    @SuppressLint("NewApi")
    public void setUserStatus(String status) {
        userStatus = status;

        // Only "O" changes the look: 100 on the 0–255 alpha scale leaves the image about 39%
        // opaque. Any other status just stores the value and leaves the current alpha as it is.
        if (status.contentEquals("O")) {
            if (android.os.Build.VERSION.SDK_INT < 16) {
                setAlpha(100);
            } else {
                setImageAlpha(100);
            }
        }
    }

    public void setUserid(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    protected ConversationParticipant() {
        super(null);
    }

    public ConversationParticipant(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
