// Stand-in for Facebook's com.facebook.GraphRequest: answered locally; "me" gives an id, name and picture made from the token, friend lists hold the friends given to setFriends (none at first), anything else or no token is an error.
package com.facebook;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /** Friend id -> name, for both friend lists; set by setFriends. */
    private static final Map<String, String> friends = new LinkedHashMap<>();

    /**
     * The user's friends who play the game (not in Facebook's API: on a device they come from
     * Facebook's servers).
     */
    public static synchronized void setFriends(Map<String, String> idToName) {
        friends.clear();
        friends.putAll(idToName);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /**
     * Answers at once, on the calling thread.
     */
    public void executeAsync() {
        // Facebook's calls back later, on the main thread, after this method has returned.
        GraphResponse response = answer();
        if (callback != null) {
            callback.onCompleted(response);
        }
    }

    /**
     * parameters and httpMethod are never read here, so requested fields are not filtered and a
     * POST answers like a GET.
     */
    private GraphResponse answer() {
        if (accessToken == null || accessToken.isExpired()) {
            return new GraphResponse(graphPath, 400, null, new FacebookRequestError(190, "An active access token must be used"));
        }
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        try {
            if ("me".equals(path)) {
                JSONObject me = new JSONObject();
                me.put("id", accessToken.getUserId());
                me.put("name", "Facebook User " + accessToken.getUserId());
                JSONObject pictureData = new JSONObject();
                pictureData.put("url", "https://graph.facebook.com/" + accessToken.getUserId() + "/picture?type=large");
                JSONObject picture = new JSONObject();
                picture.put("data", pictureData);
                me.put("picture", picture);
                return new GraphResponse(graphPath, 200, me, null);
            }
            if ("me/friends".equals(path) || "me/invitable_friends".equals(path)) {
                JSONArray data = new JSONArray();
                synchronized (GraphRequest.class) {
                    for (Map.Entry<String, String> friend : friends.entrySet()) {
                        JSONObject pictureData = new JSONObject();
                        pictureData.put("url", "https://graph.facebook.com/" + friend.getKey() + "/picture?type=large");
                        JSONObject item = new JSONObject();
                        item.put("id", friend.getKey());
                        item.put("name", friend.getValue());
                        item.put("picture", new JSONObject().put("data", pictureData));
                        data.put(item);
                    }
                }
                return new GraphResponse(graphPath, 200, new JSONObject().put("data", data), null);
            }
        } catch (JSONException e) {
            return new GraphResponse(graphPath, 500, null, new FacebookRequestError(1, e.getMessage()));
        }
        return new GraphResponse(graphPath, 404, null, new FacebookRequestError(803, "Unknown path " + graphPath));
    }
}
