package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lanrato.sdk.GameStart.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alvelor.mysdk.UnitySplashSDK;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.functions.googleplay.billing.lib.IabHelper;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;
import com.lanrato.standin.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;


@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    static {
        // The server opens third-party payment (the web store) for this product only.
        System.setProperty("standin.thirdPayment.products", "gem_web");
    }

    private Process server;

    /** The last message of this name the game sent to Unity, or null. */
    private static String unity(String method) {
        // The last match wins. A later message of the same name hides an earlier one, so tests
        // clear UnityPlayer.messages when they need the next answer only.
        String found = null;
        for (String message : UnityPlayer.messages) {
            if (message.startsWith("SDKManager." + method + ": ")) {
                found = message;
            }
        }
        return found;
    }

    /** The last message under the tag that contains the text, or null. */
    private static String logged(String tag, String text) {
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                found = item.msg;
            }
        }
        return found;
    }

    /**
     * The item type is set on both fields. The micros (990000, that is 0.99 of the currency) are
     * the same for every price, since the tests only check the price text.
     */
    private static SkuDetails product(String itemType, String sku, String price) {
        SkuDetails details = new SkuDetails();
        details.setItemType(itemType);
        details.setType(itemType);
        details.setSku(sku);
        details.setPrice(price);
        details.setCurrencyCode("USD");
        details.setPriceMicros("990000");
        details.setTitle(sku);
        return details;
    }

    private static String order(String productId, int purchaseType) {
        // The purchase type goes in as a JSON string: 1 buys an item and 2 a subscription.
        // cpProductId repeats the product id.
        return "{\"purchaseType\":\"" + purchaseType + "\",\"roleId\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":\"3\","
                + "\"serverId\":\"s1\",\"productId\":\"" + productId + "\",\"cpOrderId\":\"cp-1\",\"remark\":\"\","
                + "\"cpProductId\":\"" + productId + "\"}";
    }

    /** Opens the purchase screen the SDK asked Android for, as Android would. */
    private static void openPurchaseScreen() throws InterruptedException {
        Intent[] next = new Intent[1];
        // The array lets the lambda hand the intent out. getNextStartedActivity takes the intent
        // off the queue, so each screen is opened once.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull("no screen started", next[0]);
        assertEquals(GooglePlayV3Activity.class.getName(), next[0].getComponent().getClassName());
        // setup takes the screen through create, start and resume, as Android would when showing
        // it.
        Robolectric.buildActivity(GooglePlayV3Activity.class, next[0]).setup();
    }

    /** Unity's purchase call, a user's tap apart from the last one (the SDK ignores taps under a second apart). */
    private static void recharge(String order) throws InterruptedException {
        // 1100 ms keeps this call more than a second after the previous one, so the SDK does not
        // drop it.
        Thread.sleep(1100);
        SqUtil.requestSDKRcharge(order);
    }

    @Before
    public void startAndLogIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GameStart.online();
        server = StandInServer.startInOwnJvm(Integer.getInteger("https.proxyPort"));
        UnityPlayer.messages.clear();
        AtlasPluginDemoActivity activity = Robolectric.buildActivity(AtlasPluginDemoActivity.class).setup().get();
        // As in a new process: SqUtil sets the SDK up only while it has none.
        SqUtil.riverSDKApi = null;
        SqUtil.Init(activity);
        // Login is only sent once init has logged that it ran.
        waitFor(() -> logged(AtlasPluginDemoActivity.TAG, "----------sqSDKInit-------------") != null);
        // A tap apart from an earlier test's login: the SDK drops a login within a second of the last.
        Thread.sleep(1000);
        SqUtil.sqSDKAutoLogin();
        waitFor(() -> unity("loginSuccess") != null);
        assertNotNull("not logged in", unity("loginSuccess"));
    }

    @After
    public void stop() {
        server.destroy();
        // The next test starts unpaid.
        IabHelper.setPaid(false);
        // Logged out, and the store lets go of this run's context, for the tests after this one.
        UserInfoStore.getInstance().clearLoginData();
        UserInfoStore.getInstance().release(RuntimeEnvironment.getApplication());
        UnitySplashSDK.getInstance().onHideSplash();
        // Runs whatever the teardown posted to the main thread before the next test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @AfterClass
    public static void closeThirdPayment() {
        // The static block set this for the whole class. Clearing it keeps third-party payment
        // closed for other test classes.
        System.clearProperty("standin.thirdPayment.products");
    }

    /**
     * A request that is not JSON goes nowhere. The store answers an unpaid purchase as cancelled
     * and Unity hears rechageFail; paid, the purchase is delivered to the server under the order
     * id it gave and Unity hears rechargeSuccess, and as it was consumed it can be bought again.
     */
    @Test
    public void unpaidPurchaseFailsAndAPaidOneIsDeliveredAndConsumed() throws Exception {
        IabHelper.offer(product("inapp", "gem_60", "$0.99"));
        recharge("not json");
        // Gives the dropped request time to act, if it were to. No screen may have started.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        recharge(order("gem_60", 1));
        openPurchaseScreen();
        waitFor(() -> unity("rechageFail") != null);
        assertNotNull(unity("rechageFail"));
        assertNull(unity("rechargeSuccess"));

        IabHelper.setPaid(true);
        recharge(order("gem_60", 1));
        openPurchaseScreen();
        waitFor(() -> unity("rechargeSuccess") != null);
        assertEquals("SDKManager.rechargeSuccess: {\"msg\":\"SUCCESS\",\"productId\":\"gem_60\"}", unity("rechargeSuccess"));
        String orderId = logged("RiverSDK_GLOBAL-GlobalPurchaseReqUtils", "requestServerGetOrderId callbackSuccess");
        String delivered = logged("RiverSDK_GLOBAL-GlobalPurchaseReqUtils", "requestServerDeliver callbackSuccess");
        assertNotNull(orderId);
        assertNotNull(delivered);
        // Pulls the order id's value out of the logged JSON. Without a match replaceAll returns
        // the whole line, and the check below fails.
        String id = orderId.replaceAll(".*\"orderId\":\"([^\"]+)\".*", "$1");
        assertTrue(delivered, delivered.contains("\"msg\":\"delivered\"") && delivered.contains("\"orderId\":\"" + id + "\""));
        // Only the third purchase's answer may count. Its success shows the paid one was consumed.
        UnityPlayer.messages.clear();
        recharge(order("gem_60", 1));
        openPurchaseScreen();
        waitFor(() -> unity("rechargeSuccess") != null);
        assertNotNull(unity("rechargeSuccess"));
    }

    /**
     * The store's prices come back to Unity by product id, for items and for subscriptions; a
     * list the store knows nothing of fails.
     */
    @Test
    public void itemAndSubscriptionPricesComeFromTheStore() throws Exception {
        IabHelper.offer(product("inapp", "gem_60", "$0.99"));
        IabHelper.offer(product("subs", "vip_month", "$4.99"));
        SqUtil.requireItemPrice("[\"gem_60\",\"vip_month\"]");
        waitFor(() -> unity("requireItemPriceSuccess") != null);
        // vip_month is missing from this answer: the item price call returns only the inapp
        // product.
        assertEquals("SDKManager.requireItemPriceSuccess: {\"gem_60\":\"$0.99\"}", unity("requireItemPriceSuccess"));
        SqUtil.requireSubItemPrice("[\"vip_month\"]");
        // The name alone would match the earlier success at once, so this waits for the message
        // count to grow past two.
        waitFor(() -> UnityPlayer.messages.size() > 2);
        assertEquals("SDKManager.requireItemPriceSuccess: {\"vip_month\":\"$4.99\"}", unity("requireItemPriceSuccess"));
        SqUtil.requireItemPrice("[\"no_such_item\"]");
        waitFor(() -> unity("requireItemPriceFail") != null);
        assertNotNull(unity("requireItemPriceFail"));
    }

    /**
     * Purchase type 2 buys a product the store sells only as a subscription and delivers it; it
     * is not consumed, so the user cannot buy it again while it runs.
     */
    @Test
    public void subscriptionPurchaseTakesTheSubscriptionPath() throws Exception {
        IabHelper.offer(product("subs", "vip_year", "$39.99"));
        IabHelper.setPaid(true);
        recharge(order("vip_year", 2));
        openPurchaseScreen();
        waitFor(() -> unity("rechargeSuccess") != null);
        assertEquals("SDKManager.rechargeSuccess: {\"msg\":\"SUCCESS\",\"productId\":\"vip_year\"}", unity("rechargeSuccess"));
        assertNotNull(logged("RiverSDK_GLOBAL-GlobalPurchaseReqUtils", "\"msg\":\"delivered\",\"data\":{\"productId\":\"vip_year\""));
        recharge(order("vip_year", 2));
        openPurchaseScreen();
        // The subscription was not consumed, so buying it again fails.
        waitFor(() -> unity("rechageFail") != null);
        assertNotNull(unity("rechageFail"));
    }

    /**
     * The server says third-party payment is open for the product: the purchase asked for then
     * still goes to the store, as the answer comes after the choice; the next one opens the web
     * store page.
     */
    @Test
    public void webStoreOpensOnceTheServerOpensThirdPartyPayment() throws Exception {
        // The first purchase still goes to the store, unpaid, and fails. Only the next one may
        // open the web store.
        recharge(order("gem_web", 1));
        openPurchaseScreen();
        waitFor(() -> unity("rechageFail") != null);
        recharge(order("gem_web", 1));
        Intent[] next = new Intent[1];
        // The web store opens with no GooglePlayV3Activity in between.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        assertEquals(WebViewActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getStringExtra("URL"), next[0].getStringExtra("URL").contains("store.html"));
    }
}
