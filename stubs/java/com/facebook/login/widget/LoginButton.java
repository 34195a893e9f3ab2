// Stand-in for the Facebook SDK sign-in button (com.facebook.login.widget.LoginButton). There is no
// Facebook service here: a click reports an error to every callback the app registered.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

    private final List<FacebookCallback<LoginResult>> callbacks = new ArrayList<FacebookCallback<LoginResult>>();
    private List<String> readPermissions = new ArrayList<String>();

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText() == null || getText().length() == 0) {
            setText("Log in with Facebook");
        }
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reportUnavailable();
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = new ArrayList<String>(permissions);
    }

    /**
     * This stub ignores callbackManager, and a click calls onError on each callback at once; the
     * SDK starts a Facebook login and reports its result through that manager's onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.add(callback);
    }

    private void reportUnavailable() {
        FacebookException error = new FacebookException("Facebook sign-in is not available.");
        for (FacebookCallback<LoginResult> callback : new ArrayList<FacebookCallback<LoginResult>>(callbacks)) {
            callback.onError(error);
        }
    }
}
