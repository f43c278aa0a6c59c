// Stand-in for VK SDK's com.vk.api.sdk.auth.VKAccessToken: the token of a stand-in login, saved into and restored from a Bundle.
package com.vk.api.sdk.auth;

import android.os.Bundle;

import androidx.annotation.Nullable;

public class VKAccessToken {

    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_SECRET = "secret";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_PHONE_ACCESS_KEY = "phone_access_key";
    private static final String KEY_CREATED = "created";

    private final String accessToken;
    private final String secret;
    private final String userId;
    private final String email;
    private final String phone;
    private final String phoneAccessKey;
    private final long created;

    public VKAccessToken(String accessToken, String secret, String userId, String email, String phone,
                         String phoneAccessKey, long created) {
        this.accessToken = accessToken;
        this.secret = secret;
        this.userId = userId;
        this.email = email;
        this.phone = phone;
        this.phoneAccessKey = phoneAccessKey;
        this.created = created;
    }

    public String getAccessToken() {
        return accessToken;
    }

    @Nullable
    public String getSecret() {
        return secret;
    }

    public String getUserId() {
        return userId;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getPhone() {
        return phone;
    }

    @Nullable
    public String getPhoneAccessKey() {
        return phoneAccessKey;
    }

    public long getCreated() {
        return created;
    }

    public void save(Bundle bundle) {
        bundle.putString(KEY_ACCESS_TOKEN, accessToken);
        bundle.putString(KEY_SECRET, secret);
        bundle.putString(KEY_USER_ID, userId);
        bundle.putString(KEY_EMAIL, email);
        bundle.putString(KEY_PHONE, phone);
        bundle.putString(KEY_PHONE_ACCESS_KEY, phoneAccessKey);
        bundle.putLong(KEY_CREATED, created);
    }

    /**
     * Null when the bundle holds no token or user id.
     */
    public static VKAccessToken restore(Bundle bundle) {
        if (bundle == null || bundle.getString(KEY_ACCESS_TOKEN) == null || bundle.getString(KEY_USER_ID) == null) {
            return null;
        }
        return new VKAccessToken(bundle.getString(KEY_ACCESS_TOKEN), bundle.getString(KEY_SECRET),
                bundle.getString(KEY_USER_ID), bundle.getString(KEY_EMAIL), bundle.getString(KEY_PHONE),
                bundle.getString(KEY_PHONE_ACCESS_KEY), bundle.getLong(KEY_CREATED));
    }
}
