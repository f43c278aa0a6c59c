// Stand-in for VK SDK's com.vk.api.sdk.VK: login succeeds at once with a token made from the app id (integer resource com_vk_sdk_AppId) and the scopes; execute runs a command against the local VKApiManager.
package com.vk.api.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.app.ActivityOptionsCompat;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthenticationResult;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.internal.ApiCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class VK {

    private static final List<VKTokenExpiredHandler> TOKEN_EXPIRED_HANDLERS = new CopyOnWriteArrayList<>();
    private static final VKApiManager API_MANAGER = new VKApiManager();

    /**
     * The token is kept only in memory, so a login does not outlive the process, unlike the real
     * SDK, which saves the token to storage.
     */
    private static volatile VKAccessToken currentToken;

    private VK() {
    }

    public static boolean isLoggedIn() {
        return currentToken != null;
    }

    /**
     * The token of the last login, or null; read by the stand-in api manager.
     */
    static VKAccessToken getCurrentToken() {
        return currentToken;
    }

    public static void logout() {
        currentToken = null;
    }

    public static void addTokenExpiredHandler(VKTokenExpiredHandler handler) {
        TOKEN_EXPIRED_HANDLERS.add(handler);
    }

    public static void removeTokenExpiredHandler(VKTokenExpiredHandler handler) {
        TOKEN_EXPIRED_HANDLERS.remove(handler);
    }

    /**
     * Launching signs in at once: the token is "vk.{app id}.{scopes}", the user id is made from
     * it. Without an app id the login fails.
     */
    public static ActivityResultLauncher<Collection<VKScope>> login(final ComponentActivity activity,
                                                                   final Function1<VKAuthenticationResult, Unit> callback) {
        return new ActivityResultLauncher<Collection<VKScope>>() {
            @Override
            public void launch(Collection<VKScope> scopes, ActivityOptionsCompat options) {
                callback.invoke(signIn(activity, scopes));
            }

            @Override
            public void unregister() {
            }

            @Override
            public ActivityResultContract<Collection<VKScope>, ?> getContract() {
                // The real launcher returns its activity contract, but this one has none and
                // throws.
                throw new UnsupportedOperationException("the stand-in login has no activity contract");
            }
        };
    }

    private static VKAuthenticationResult signIn(Context context, Collection<VKScope> scopes) {
        int appIdRes = context.getResources().getIdentifier("com_vk_sdk_AppId", "integer", context.getPackageName());
        if (appIdRes == 0) {
            return new VKAuthenticationResult.Failed(new VKAuthException(0, "no VK app id: add the integer resource com_vk_sdk_AppId"));
        }
        int appId = context.getResources().getInteger(appIdRes);
        Set<String> names = new TreeSet<>();
        if (scopes != null) {
            for (VKScope scope : scopes) {
                names.add(scope.name().toLowerCase());
            }
        }
        String accessToken = "vk." + appId + "." + String.join(",", new ArrayList<>(names));
        // This is not a VK user id as a real login gives: the token's hash with its sign bit
        // cleared, mod 1000000000, plus 1, so it is always from 1 to 1000000000.
        String userId = String.valueOf((accessToken.hashCode() & 0x7fffffff) % 1000000000 + 1);
        VKAccessToken token = new VKAccessToken(accessToken, null, userId, null, null, null, System.currentTimeMillis());
        currentToken = token;
        return new VKAuthenticationResult.Success(token);
    }

    /**
     * Runs the command off the main thread and answers the callback on the main thread.
     */
    public static <T> void execute(final ApiCommand<T> command, final VKApiCallback<? super T> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = command.execute(API_MANAGER);
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.success(result);
                            }
                        });
                    }
                } catch (final Exception e) {
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.fail(e);
                            }
                        });
                    }
                }
            }
        }, "vk-execute").start();
    }
}
