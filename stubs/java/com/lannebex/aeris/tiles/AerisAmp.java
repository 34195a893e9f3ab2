// Stands in for the weather-maps SDK map-layer service (com.lannebex.aeris.tiles.AerisAmp): the
// layers list and permissions come from GET <base>maps/layers on the weather server; the active
// layers are the ones the map shows.
package com.lannebex.aeris.tiles;

import com.lannebex.aeris.communication.AerisCommunicationTask;
import com.lannebex.aeris.communication.AerisEngine;
import com.lannebex.aeris.model.AerisError;
import com.lannebex.aeris.model.AerisPermissions;

import java.util.ArrayList;

public class AerisAmp {

    private final String clientId;
    private final String clientSecret;
    private ArrayList<AerisAmpLayer> layers = new ArrayList<AerisAmpLayer>();
    private final ArrayList<AerisAmpLayer> activeLayers = new ArrayList<AerisAmpLayer>();
    private AerisPermissions permissions = new AerisPermissions();

    /** The layers reply: the layers in "response", the account's rights in "permissions". */
    static class LayersReply {
        boolean success;
        AerisError error;
        ArrayList<AerisAmpLayer> response;
        AerisPermissions permissions;
    }

    public AerisAmp(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    /** Fetches the layers list on the calling thread; null when the server gives none. */
    ArrayList<AerisAmpLayer> loadLayers() {
        String url = AerisCommunicationTask.getBaseUrl() + "maps/layers?client_id="
                + AerisCommunicationTask.encode(clientId) + "&client_secret=" + AerisCommunicationTask.encode(clientSecret);
        try {
            LayersReply reply = AerisCommunicationTask.get(url, LayersReply.class);
            if (!reply.success || reply.response == null) {
                return null;
            }
            layers = reply.response;
            if (reply.permissions != null) {
                permissions = reply.permissions;
                AerisEngine.getInstance().setPermissions(permissions);
            }
            return layers;
        } catch (Exception e) {
            return null;
        }
    }

    public ArrayList<AerisAmpLayer> getActiveMapLayers() {
        return activeLayers;
    }

    /** The layers the account may show; with reload, asks the server again first. */
    public ArrayList<AerisAmpLayer> getPermissibleLayers(boolean reload) {
        if (reload) {
            loadLayers();
        }
        return layers;
    }

    public AerisPermissions getPermissions(boolean reload) {
        if (reload) {
            loadLayers();
        }
        return permissions;
    }

    /** The layer of the list with this id, or null. */
    public AerisAmpLayer getLayer(String id) {
        for (AerisAmpLayer layer : layers) {
            if (layer.id.equals(id)) {
                return layer;
            }
        }
        return null;
    }

    public void addActiveLayer(AerisAmpLayer layer) {
        removeActiveLayer(layer);
        activeLayers.add(layer);
    }

    public void removeActiveLayer(AerisAmpLayer layer) {
        for (int i = activeLayers.size() - 1; i >= 0; i--) {
            if (activeLayers.get(i).id.equals(layer.id)) {
                activeLayers.remove(i);
            }
        }
    }

    /** Makes the layers the server marks as default the active ones. */
    public void setDefaultLayers() {
        activeLayers.clear();
        for (AerisAmpLayer layer : layers) {
            if (layer.isDefault) {
                activeLayers.add(layer);
            }
        }
    }
}
