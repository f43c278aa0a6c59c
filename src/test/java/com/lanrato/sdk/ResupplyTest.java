package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lanrato.sdk.GameStart.lastToUnity;
import static com.lanrato.sdk.GameStart.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alvelor.mysdk.UnitySplashSDK;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.functions.googleplay.billing.lib.IabHelper;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;
import com.lanrato.riversdk.resupply2.ResupplyPlugin;
import com.lanrato.standin.StandInServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Paid purchases the server cannot deliver: the retry and customer service dialogs, and the
 * delivery of a kept purchase at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class ResupplyTest {

    static {
        // The server cannot deliver (HTTP 503) the first 4 deliveries of each gem_80 order, and
        // no delivery of a gem_90 order.
        System.setProperty("standin.deliveryUnavailable.gem_80", "4");
        // No test makes 1000 deliveries, so gem_90 never gets delivered. With 4 for gem_80, the
        // purchase and the player's three retries fail and the next attempt succeeds.
        System.setProperty("standin.deliveryUnavailable.gem_90", "1000");
    }

    private Process server;

    /**
     * A string resource of the SDK, looked up by name.
     */
    private static String string(String name) {
        return ResourceUtils.getString(RuntimeEnvironment.getApplication(), name);
    }

    private static TextView view(Dialog dialog, String id) {
        // Views are looked up by resource name, through ResourceUtils.
        return dialog.findViewById(ResourceUtils.getResourceId(dialog.getContext(), id));
    }

    /** The SDK dialog on screen that shows the message, once it shows. */
    private static Dialog dialogSaying(String message) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        // Polls the newest dialog until it shows the message. On timeout found stays null and the
        // assertion below names the message.
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && view(dialog, "tv_sdk_dialog_content") != null
                    && string(message).contentEquals(view(dialog, "tv_sdk_dialog_content").getText())) {
                found[0] = dialog;
            }
            return found[0] != null;
        });
        assertNotNull("no dialog saying " + message, found[0]);
        return found[0];
    }

    /** The player's tap, a while after the dialog came up. */
    private static void click(Dialog dialog, String id) {
        // The main looper's clock moves a second before the tap. The idle after it runs what the
        // click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view(dialog, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SDK order id the server gave the last purchase. */
    private static String lastOrderId() {
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RiverSDK_GLOBAL-GlobalPurchaseReqUtils")) {
            if (item.msg.contains("requestServerGetOrderId callbackSuccess")) {
                // The last order id logged wins, so this is the id of the most recent purchase.
                found = item.msg.replaceAll(".*\"orderId\":\"([^\"]+)\".*", "$1");
            }
        }
        return found;
    }

    private static SkuDetails product(String sku) {
        SkuDetails details = new SkuDetails();
        details.setItemType("inapp");
        details.setType("inapp");
        details.setSku(sku);
        details.setPrice("$0.99");
        details.setCurrencyCode("USD");
        details.setPriceMicros("990000");
        details.setTitle(sku);
        return details;
    }

    /** Unity buys the product, a tap apart from the last one; the store takes the payment. */
    private static void buyPaid(String productId) throws InterruptedException {
        IabHelper.offer(product(productId));
        IabHelper.setPaid(true);
        // More than a second after the last purchase call, so the SDK does not drop this one.
        Thread.sleep(1100);
        SqUtil.requestSDKRcharge("{\"purchaseType\":\"1\",\"roleId\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":\"3\","
                + "\"serverId\":\"s1\",\"productId\":\"" + productId + "\",\"cpOrderId\":\"cp-1\",\"remark\":\"\","
                + "\"cpProductId\":\"" + productId + "\"}");
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull("no purchase screen", next[0]);
        assertEquals(GooglePlayV3Activity.class.getName(), next[0].getComponent().getClassName());
        Robolectric.buildActivity(GooglePlayV3Activity.class, next[0]).setup();
    }

    /**
     * Starts the game as a new process (GameStart.start; the resupply plugin starts empty too)
     * and runs Unity's auto login.
     */
    private static void startAndLogIn() throws Exception {
        // Nulls the plugin's static instance through reflection, so the next getInstance builds a
        // new one as a new process would.
        Field plugin = ResupplyPlugin.class.getDeclaredField("instance");
        plugin.setAccessible(true);
        plugin.set(null, null);
        GameStart.start();
        SqUtil.sqSDKAutoLogin();
        waitFor(() -> lastToUnity("loginSuccess") != null);
        assertNotNull("not logged in", lastToUnity("loginSuccess"));
    }

    @Before
    public void startServer() throws Exception {
        server = StandInServer.startInOwnJvm(Integer.getInteger("https.proxyPort"));
    }

    @After
    public void stop() {
        server.destroy();
        IabHelper.setPaid(false);
        UserInfoStore.getInstance().clearLoginData();
        UserInfoStore.getInstance().release(RuntimeEnvironment.getApplication());
        UnitySplashSDK.getInstance().onHideSplash();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @AfterClass
    public static void serverDeliversAgain() {
        System.clearProperty("standin.deliveryUnavailable.gem_80");
        System.clearProperty("standin.deliveryUnavailable.gem_90");
    }

    /**
     * A paid purchase the server cannot deliver, now or on the player's three retries, fails and
     * is kept undelivered; the next start re-posts it once the player enters a server, and the
     * delivered purchase is no longer kept.
     */
    @Test
    public void undeliveredPurchaseIsDeliveredAfterTheNextStart() throws Exception {
        startAndLogIn();
        buyPaid("gem_80");
        String orderId = lastOrderId();
        assertNotNull(orderId);
        // Confirming runs the player's retries, which also fail and bring up the contact dialog.
        // Cancelling it ("retry later") ends the purchase.
        click(dialogSaying("r1_sdk_purchase_resupply_tips"), "btn_dialog_confirm");
        click(dialogSaying("r1_sdk_contact_service_tips"), "btn_dialog_cancel");
        waitFor(() -> lastToUnity("rechageFail") != null);
        assertNotNull(lastToUnity("rechageFail"));
        OrderInfo kept = ResupplyPlugin.getInstance().getOrderInfoByTransId(orderId);
        assertNotNull("the undelivered purchase is not kept", kept);
        // Status 0 is what the kept, undelivered purchase carries.
        assertEquals(0, kept.getStatus());

        startAndLogIn();
        // A tap apart from the login, for the same one-second rule.
        Thread.sleep(1100);
        SqUtil.reportServerCode("{\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"hero\"}");
        // Entering a server re-posts the kept purchase. Once it is delivered, the plugin no longer
        // holds it.
        waitFor(() -> ResupplyPlugin.getInstance().getOrderInfoByTransId(orderId) == null);
        assertNull("the purchase was not delivered", ResupplyPlugin.getInstance().getOrderInfoByTransId(orderId));
    }

    /**
     * A delivery that keeps failing: the player is told the payment went through and asked to
     * deliver again; when the retries fail too, the dialog offers customer service, which opens
     * the FAQ page, and Unity hears that the purchase failed on the network.
     */
    @Test
    public void failingDeliveryOffersCustomerService() throws Exception {
        startAndLogIn();
        buyPaid("gem_90");
        Dialog resupply = dialogSaying("r1_sdk_purchase_resupply_tips");
        assertEquals(string("r1_sdk_confirm"), view(resupply, "btn_dialog_confirm").getText().toString());
        // The resupply dialog has a single confirm button. Its cancel button is hidden.
        assertEquals(View.GONE, view(resupply, "btn_dialog_cancel").getVisibility());
        click(resupply, "btn_dialog_confirm");

        Dialog contact = dialogSaying("r1_sdk_contact_service_tips");
        assertEquals(string("r1_sdk_contact_service"), view(contact, "btn_dialog_confirm").getText().toString());
        assertEquals(string("r1_sdk_retry_later"), view(contact, "btn_dialog_cancel").getText().toString());
        click(contact, "btn_dialog_confirm");
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        assertEquals(Intent.ACTION_VIEW, next[0].getAction());
        // Customer service opens a view intent whose forward parameter points at the FAQ page.
        assertTrue(next[0].getDataString(), next[0].getData().getQueryParameter("forward").contains("/officialSupport.html?"));
        waitFor(() -> lastToUnity("rechageFail") != null);
        assertTrue(lastToUnity("rechageFail"), lastToUnity("rechageFail").contains(string("r1_network_error")));
    }
}
