// Stand-in for VK SDK's com.vk.api.sdk.VKApiManager: answers the photo-upload and wall-post methods locally, with ids made from the request; other methods and calls without a login fail.
package com.vk.api.sdk;

import android.net.Uri;

import com.vk.api.sdk.auth.VKAccessToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public class VKApiManager {

    private static final int WALL_ALBUM_ID = -14;

    VKApiManager() {
    }

    public <T> T execute(VKMethodCall call, VKApiJSONResponseParser<T> parser) throws Exception {
        VKAccessToken token = VK.getCurrentToken();
        if (token == null) {
            throw new IllegalStateException("VK method " + call.getMethod() + " needs a login");
        }
        long userId = Long.parseLong(token.getUserId());
        Map<String, String> args = call.getArgs();
        JSONObject answer = new JSONObject();
        switch (call.getMethod()) {
            case "photos.getWallUploadServer": {
                JSONObject server = new JSONObject();
                server.put("upload_url", "https://pu.vk.com/upload.php?act=do_add&mid=" + userId);
                server.put("album_id", WALL_ALBUM_ID);
                server.put("user_id", userId);
                answer.put("response", server);
                break;
            }
            case "photos.saveWallPhoto": {
                JSONObject photo = new JSONObject();
                photo.put("id", positive(args.get("photo") + "|" + args.get("hash")));
                photo.put("album_id", WALL_ALBUM_ID);
                photo.put("owner_id", userId);
                answer.put("response", new JSONArray().put(photo));
                break;
            }
            case "wall.post": {
                JSONObject post = new JSONObject();
                post.put("post_id", positive(args.get("message") + "|" + args.get("attachments")));
                answer.put("response", post);
                break;
            }
            default:
                throw new UnsupportedOperationException("VK method " + call.getMethod() + " is not answered by the stand-in");
        }
        return parser.parse(answer);
    }

    /**
     * An upload answers {"server", "photo", "hash"}, made from the uploaded file's uri.
     */
    public <T> T execute(VKHttpPostCall call, Object progressListener, VKApiResponseParser<T> parser) throws Exception {
        // Nothing is sent, unlike the real manager, which posts the file to the url; the answer
        // only holds hashes of the url and file uris.
        if (VK.getCurrentToken() == null) {
            throw new IllegalStateException("VK upload needs a login");
        }
        StringBuilder files = new StringBuilder();
        for (Uri uri : call.getFiles().values()) {
            files.append(uri);
        }
        JSONObject answer = new JSONObject();
        answer.put("server", positive(call.getUrl()));
        answer.put("photo", new JSONArray().put(new JSONObject().put("photo", Integer.toHexString(files.toString().hashCode()))).toString());
        answer.put("hash", Integer.toHexString((call.getUrl() + files).hashCode()));
        return parser.parse(answer.toString());
    }

    private static int positive(String key) {
        return (key.hashCode() & 0x7fffffff) % 1000000000 + 1;
    }
}
