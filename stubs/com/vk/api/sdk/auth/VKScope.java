// Stand-in for VK SDK's com.vk.api.sdk.auth.VKScope: a permission asked for at login.
package com.vk.api.sdk.auth;

/**
 * Only two SDK scopes here.
 */
public enum VKScope {
    WALL,
    PHOTOS
}
