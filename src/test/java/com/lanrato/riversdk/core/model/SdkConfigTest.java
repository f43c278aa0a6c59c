/*
 * Checks the config map that SDKInformation builds from string resources, and UserInfoStore's
 * save, reload and clear cycle for a login reply written through GlobalLoginDao.
 */
package com.lanrato.riversdk.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanrato.riversdk.account.GlobalLoginDao;
import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkConfigTest {

    @Test
    public void configHoldsEverySdkConfigKeyThatHasAStringResource() {
        DataMap config = SDKInformation.getInstance().getConfigMap();
        assertEquals("1001", config.getStringData(SDKConfigKey.PRODUCTID));
        assertEquals("global", config.getStringData(SDKConfigKey.PTCODE));
        assertEquals("game", config.getStringData(SDKConfigKey.GAMECODE));
        // A key with no string resource is absent from the map, not present with an empty value.
        assertFalse(config.containsKey(SDKConfigKey.ADJUST_APP_TOKEN));
    }

    /** A login reply is kept, read back with nothing cached (as after a restart), then cleared by logout. */
    @Test
    public void sessionIsKeptRestoredAndCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject reply = new JSONObject().put("ID", "u1").put("LOGIN_ACCOUNT", "guest-1")
                .put("GAME_TOKEN", "game-token").put("LOGIN_TOKEN", "login-token").put("TIMESTAMP", "100");
        UserInfoStore store = UserInfoStore.getInstance();
        // The store lets go of an earlier run's context, so that it keeps this one's.
        store.release(app);
        // refresh below loads this reply into the store, and each JSON field maps to one getter;
        // for example, GAME_TOKEN maps to getGameToken.
        GlobalLoginDao.getInstance().saveLoginData(app, UserType.ANYNOMOUS_TYPE, reply);

        store.refresh(app);
        assertTrue(store.isLoggedIn());
        assertEquals("u1", store.getUserId());
        assertEquals("guest-1", store.getLoginAccount());
        assertEquals("game-token", store.getGameToken());
        assertEquals("login-token", store.getLoginToken());
        // The user type comes from saveLoginData's argument, not from the reply.
        assertEquals(UserType.ANYNOMOUS_TYPE, store.getUserType());

        store.clearLoginData();
        assertFalse(store.isLoggedIn());
        // After clearing, the user id reads as an empty string, not null.
        assertEquals("", store.getUserId());
    }
}
