// Stands in for the weather-maps SDK engine (com.lannebex.aeris.communication.AerisEngine):
// keeps the client keys and the account permissions the server last reported.
package com.lannebex.aeris.communication;

import android.content.Context;

import com.lannebex.aeris.model.AerisPermissions;

public class AerisEngine {

    private static AerisEngine instance;

    private String clientId;
    private String clientSecret;
    private AerisPermissions permissions = new AerisPermissions();

    public static synchronized AerisEngine getInstance() {
        if (instance == null) {
            instance = new AerisEngine();
        }
        return instance;
    }

    public static void initWithKeys(String clientId, String clientSecret, Context context) {
        AerisEngine engine = getInstance();
        engine.clientId = clientId;
        engine.clientSecret = clientSecret;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public AerisPermissions getPermissions() {
        return permissions;
    }

    /** Called when a layers reply brings the account's permissions. */
    public void setPermissions(AerisPermissions permissions) {
        if (permissions != null) {
            this.permissions = permissions;
        }
    }
}
