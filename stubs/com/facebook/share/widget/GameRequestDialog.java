// Stand-in for Facebook's com.facebook.share.widget.GameRequestDialog: a request is sent at once to the recipients named in the content; its id is made from the title, message and recipients.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {

    public static final class Result {
        private final String requestId;
        private final List<String> to;

        Result(String requestId, List<String> to) {
            this.requestId = requestId;
            this.to = to;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return to;
        }
    }

    private final Activity activity;
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        ArrayList<String> recipients = new ArrayList<>();
        if (content.getTo() != null) {
            for (String id : content.getTo().split(",")) {
                if (!id.trim().isEmpty()) {
                    recipients.add(id.trim());
                }
            }
        }
        String key = content.getTitle() + "|" + content.getMessage() + "|" + recipients;
        // Only onSuccess is ever called here, whereas the real dialog can also report a cancel or
        // an error.
        if (callback != null) {
            callback.onSuccess(new Result(String.valueOf(Math.abs((long) key.hashCode())), recipients));
        }
    }
}
