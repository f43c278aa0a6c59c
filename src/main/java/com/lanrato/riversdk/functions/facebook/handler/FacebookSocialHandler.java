/*
 * Adapts the social-handler interface to a Facebook SDK manager owned by this handler. Image
 * share, feed or message link share, friend lists, invites and gifts each log their inputs and
 * then call the matching manager method. Every operation except onActivityResult needs both the
 * manager and a non-null listener, and without a listener nothing is sent. Manager callbacks are
 * translated one-to-one into the RequestCallback. The exception is feed and message shares, which
 * wrap the returned string in a Bundle under "postId".
 */
package com.lanrato.riversdk.functions.facebook.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.callback.RequestCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.SocialHandler;
import com.lanrato.riversdk.facebook.FacebookSdkManager;
import com.lanrato.riversdk.facebook.FacebookSdkManager.SdkCallback;
import com.lanrato.riversdk.d0.ShareContent;

import java.util.Arrays;

public class FacebookSocialHandler extends SocialHandler {
    /**
     * These are the contentType values read by share(ShareContent). 2 selects a message share,
     * while 1 and every other value fall through to a feed share.
     */
    public static final int MODE_MESSAGE = 2;
    public static final int MODE_FEED = 1;

    private static final String FACEBOOK_SOCIAL_TAG = "FacebookSocialHandler";

    /**
     * Each handler constructs its own manager, so this is not the instance created by
     * FacebookAuthHandler.
     */
    private FacebookSdkManager sdkManager;
    public FacebookSocialHandler() {
        sdkManager = new FacebookSdkManager();
    }
    @Override
    public void share(Activity activity, PlatformInfo.PlatformConfig config, Uri imgUri,final RequestCallback<Bundle> listener) {
        LogHelper.i(FACEBOOK_SOCIAL_TAG, "share config = " + StringUtils.objectToString(config));
        LogHelper.i(FACEBOOK_SOCIAL_TAG, "share imgUri = " + imgUri);
        // Image share passes the manager's Bundle through unchanged. config is only logged.
        if (sdkManager != null && listener != null) {
            sdkManager.shareImage(activity, imgUri, new FacebookSdkManager.SdkCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle bundle) {
                    listener.onSuccess(bundle);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onFailed(final int code, final String msg) {
                    listener.onFailure(code, msg);
                }
            });
        }
    }

    @Override
    public void getInGameFriendsInfo(Context context, PlatformInfo.PlatformConfig config, final RequestCallback<Bundle[]> listener) {
        LogHelper.i(FACEBOOK_SOCIAL_TAG, "getInGameFriendsInfo");
        // Context and config appear only in the log. The manager's Bundle array goes to the
        // listener as is.
        if (sdkManager != null && listener != null) {
            sdkManager.getInGameFriends(new FacebookSdkManager.SdkCallback<Bundle[]>() {
                @Override
                public void onSuccess(Bundle[] result) {
                    listener.onSuccess(result);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onFailed(final int code, final String msg) {
                    listener.onFailure(code, msg);
                }
            });
        }
    }

    @Override
    public void getInvitableFriendsInfo(Context context, PlatformInfo.PlatformConfig config, final RequestCallback<Bundle[]> listener) {
        LogHelper.i(FACEBOOK_SOCIAL_TAG, "getInvitableFriendsInfo");
        // Same pass-through as the in-game list, but using the manager's invitable-friends query.
        if (sdkManager != null && listener != null) {
            sdkManager.getInvitableFriends(new SdkCallback<Bundle[]>() {
                @Override
                public void onSuccess(Bundle[] result) {
                    listener.onSuccess(result);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onFailed(final int code, final String msg) {
                    listener.onFailure(code, msg);
                }
            });
        }
    }

    @Override
    public void inviteFriends(Activity activity, PlatformInfo.PlatformConfig config, String message, String title, String[] friendsId, final RequestCallback<Bundle> listener) {
        LogHelper.i(FACEBOOK_SOCIAL_TAG, "inviteFriends message = " + message + " title = " + title);
        // Arrays.toString prints a null array as "null", so this log line does not throw when
        // friendsId is null.
        LogHelper.i(FACEBOOK_SOCIAL_TAG, "inviteFriends friendsInviteToken = " + Arrays.toString(friendsId));
        if (sdkManager != null && listener != null) {
            // Message, title and recipient ids go to the manager unchanged, and its result Bundle
            // is forwarded without changes.
            sdkManager.inviteFriends(activity, message, title, friendsId, new SdkCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle result) {
                    listener.onSuccess(result);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onFailed(final int code, final String msg) {
                    listener.onFailure(code, msg);
                }
            });
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (sdkManager != null) {
            // There is no request-code check here, so the manager receives every activity result
            // the host routes to this handler.
            sdkManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void sendGift(Activity activity, PlatformInfo.PlatformConfig config, String message, String title, final String objectId, String[] friendsId, final RequestCallback<Bundle> listener) {
        LogHelper.i(FACEBOOK_SOCIAL_TAG, "sendGift message = " + message + " title = " + title + " objectId = " + objectId);
        LogHelper.i(FACEBOOK_SOCIAL_TAG, "sendGift friendsId = " + Arrays.toString(friendsId));
        if (sdkManager != null && listener != null) {
            // objectId and friendsId are passed to the manager as given. The callback mapping is
            // the same as for invites.
            sdkManager.sendGift(activity, message, title, objectId, friendsId, new SdkCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle result) {
                    listener.onSuccess(result);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onFailed(final int code, final String msg) {
                    listener.onFailure(code, msg);
                }
            });
        }
    }

    @Override
    public String getName() {
        return "FacebookSocial";
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public boolean isSupportShare() {
        // Always true, so callers can route share requests to this handler.
        return true;
    }

    @Override
    public void share(final Activity activity, final PlatformInfo.PlatformConfig config, final ShareContent shareContent, final RequestCallback<Bundle> listener) {
        LogHelper.i(FACEBOOK_SOCIAL_TAG, "share config = " + StringUtils.objectToString(config));
        LogHelper.i(FACEBOOK_SOCIAL_TAG, "share content = " + StringUtils.objectToString(shareContent));

        // A null shareContent is skipped, just like a missing listener, and nothing is reported
        // back. For example, contentType 2 calls shareMessage, while 1 or 0 calls shareFeed.
        if (sdkManager != null && listener != null && shareContent != null) {
            switch (shareContent.contentType) {
                case MODE_MESSAGE:
                    shareMessage(activity, shareContent, listener);
                    break;
                default:
                    shareFeed(activity, shareContent, listener);
                    break;
            }
        }
    }

    private void shareFeed(Activity activity, final ShareContent shareContent, final RequestCallback<Bundle> listener) {
        // Only contentUrl from the content is passed to the manager. The returned string becomes
        // the "postId" entry of the result Bundle.
        sdkManager.shareFeed(activity, shareContent.contentUrl, new SdkCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Bundle bundle = new Bundle();
                bundle.putString("postId", result);
                listener.onSuccess(bundle);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailure(code, msg);
            }
        });
    }

    private void shareMessage(Activity activity, final ShareContent shareContent, final RequestCallback<Bundle> listener) {
        // Message shares also report their result string under "postId", so callers read both
        // share kinds the same way.
        sdkManager.shareMessage(activity, shareContent.contentUrl, new SdkCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Bundle bundle = new Bundle();
                bundle.putString("postId", result);
                listener.onSuccess(bundle);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFailed(final int code, final String msg) {
                listener.onFailure(code, msg);
            }
        });
    }
}
