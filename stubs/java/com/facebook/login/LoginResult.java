// Stand-in for the Facebook SDK sign-in result (com.facebook.login.LoginResult). The stand-in
// sign-in never succeeds, so none is ever made.
package com.facebook.login;

public class LoginResult {

    private LoginResult() {
    }
}
