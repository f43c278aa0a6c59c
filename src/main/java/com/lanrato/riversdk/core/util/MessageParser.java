package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.util.Pair;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.payment.PaymentEvent;
import com.lanrato.riversdk.payment.PaymentHandler;
import com.lanrato.riversdk.purchase.stage.OptimizeMsgStage;
import com.lanrato.riversdk.purchase.stage.UnitedStatusCodeStage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the codes out of purchase error messages, which put them in brackets in front of the text:
 * "[code]text" or "[stage][code]text", e.g. "[20001][7]Item already owned". It also routes purchase
 * failures through the message stages (unified codes, readable text, error dialog) before the
 * game's callback hears of them.
 */
public class MessageParser {
    private static final String TAG = "MessageParser";

    /**
     * "[a]rest": group 1 is the bracketed part, group 2 the rest.
     */
    private static final Pattern ONE_CODE = Pattern.compile("^\\[([^\\[\\]]*)\\](.*)$", Pattern.DOTALL);
    /**
     * "[a][b]rest": groups 1 and 2 are the bracketed parts, group 3 the rest.
     */
    private static final Pattern TWO_CODES = Pattern.compile("^\\[([^\\[\\]]*)\\]\\[([^\\[\\]]*)\\](.*)$", Pattern.DOTALL);

    /**
     * Set from the cloud setting at init; when true no purchase error dialog is shown.
     */
    private static volatile boolean hideBillingError = false;

    public static void setHideBillingError(boolean hide) {
        LogHelper.i(TAG, "setHideBillingError hide=" + hide);
        hideBillingError = hide;
    }

    /**
     * "[7]Item owned" gives ("7", "Item owned").
     *
     * @return the leading bracketed code and the text after it, or null if the message does not
     * start with one
     */
    public static Pair<String, String> parseCodeAndMsg(String msg) {
        if (msg == null) {
            return null;
        }
        Matcher matcher = ONE_CODE.matcher(msg);
        if (!matcher.matches()) {
            return null;
        }
        // "[20001][7]x" matches too, giving "20001" and "[7]x"; "[]x" gives "" and "x".
        return new Pair<>(matcher.group(1), matcher.group(2));
    }

    /**
     * Same as {@link #parseCodeAndMsg(String)}: the first element is the error code.
     */
    public static Pair<String, String> matchErrorCode(String msg) {
        return parseCodeAndMsg(msg);
    }

    /**
     * "[20001][7]Item owned" gives ["20001", "7", "Item owned"].
     *
     * @return the two bracketed codes and the text, or null if the message does not start with two
     * codes
     */
    public static List<String> splitMsg(String msg) {
        if (msg == null) {
            return null;
        }
        Matcher matcher = TWO_CODES.matcher(msg);
        if (!matcher.matches()) {
            return null;
        }
        return new ArrayList<>(Arrays.asList(matcher.group(1), matcher.group(2), matcher.group(3)));
    }

    /**
     * Same as {@link #splitMsg(String)}: [first code, second code, text].
     */
    public static List<String> parse(String msg) {
        return splitMsg(msg);
    }

    /**
     * "[20001][7]Item owned" gives ["20001", "7"].
     *
     * @return the status code and the other code, or null if the message does not start with two
     * codes
     */
    public static List<String> parseCodes(String msg) {
        List<String> parts = splitMsg(msg);
        if (parts == null) {
            return null;
        }
        // The sub-list is copied so the result stands on its own, apart from splitMsg's list.
        return new ArrayList<>(parts.subList(0, 2));
    }

    /**
     * Wraps the game's purchase callback: success (status 1) is passed straight on; any other
     * result first goes through the message stages, which unify the codes, make the text readable
     * and show the error dialog (unless hidden), and then reaches the callback.
     */
    public static SDKCallback wrapPurchaseCallback(final Activity activity, final PurchaseInfo info,
                                                   final int themeColor, final SDKCallback callback) {
        return new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> params) {
                // Only 1 skips the stages; every other code goes through them.
                if (code == 1) {
                    // A null callback still sends failures through the stages, so the dialog can
                    // show.
                    if (callback != null) {
                        callback.onResult(code, params);
                    }
                    return;
                }
                handleError(activity, info, themeColor, code, params, callback);
            }
        };
    }

    /**
     * Reports a purchase that could not start (for example when not logged in): the error goes
     * through the same stages as a failed purchase, so the dialog shows and the callback gets the
     * unified result.
     */
    public static void showPurchaseError(Activity activity, int themeColor, PurchaseInfo info,
                                         int statusCode, String msg, SDKCallback callback) {
        LogHelper.w(TAG, "showPurchaseError statusCode=" + statusCode + " msg=" + msg);
        Map<String, String> params = new HashMap<>();
        params.put("msg", msg);
        handleError(activity, info, themeColor, statusCode, params, callback);
    }

    private static void handleError(Activity activity, PurchaseInfo info, int themeColor,
                                    int statusCode, Map<String, String> params, SDKCallback callback) {
        PaymentEvent.CallbackParams callbackParams = new PaymentEvent.CallbackParams();
        // Read at each failure, so the store configured at that moment is reported.
        callbackParams.setPlatform(SDKInformation.getInstance().getDataBundle().getStringData("RiverSDK.Store"));
        callbackParams.setPurchaseInfo(info);
        callbackParams.setStatusCode(statusCode);
        // A copy, since the stages rewrite the map.
        callbackParams.setParams(params == null ? new HashMap<String, String>() : new HashMap<>(params));
        callbackParams.setCallback(callback);

        // Codes are unified before OptimizeMsgStage builds the text and dialog, and it is the last
        // stage. hideBillingError is read here, so a later change affects only later failures.
        PaymentHandler stages = new UnitedStatusCodeStage(activity,
                new OptimizeMsgStage(activity, themeColor, hideBillingError, null));
        stages.handle(new PaymentEvent(callbackParams));
    }
}
