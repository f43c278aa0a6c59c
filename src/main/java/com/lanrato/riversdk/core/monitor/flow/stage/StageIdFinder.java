/*
 * Maps a flow tag and a stage name to a small numeric stage id. A lazily created singleton holds
 * one table per flow, which init fills under the instance lock. getStageId reads the table under
 * the same lock, so lookups return real ids only after init has run. The outer keys "login" and
 * "purchase" are the same strings as the FLOW_TAG constants of LoginFlowTrack and
 * PurchaseFlowTrack, so those tags can be passed in directly.
 */
package com.lanrato.riversdk.core.monitor.flow.stage;

import com.lanrato.riversdk.core.monitor.constants.ReportParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the id of a flow's stage. The stages of each flow are those of ReportParams.LoginStage and
 * ReportParams.PurchaseStage, numbered from 1 in the order they are declared there.
 */
public class StageIdFinder {

    public static final int UNKNOWN_STAGE_ID = -1;

    /**
     * Volatile is needed for the double-checked lock, so another thread never sees a half-built
     * instance.
     */
    private static volatile StageIdFinder instance;

    /**
     * The outer key is the flow tag, and the inner map goes from stage name to id. It is a plain
     * HashMap, so every access goes through the synchronized methods.
     */
    private final Map<String, Map<String, Integer>> mStageIds = new HashMap<>();

    private StageIdFinder() {
    }

    public static StageIdFinder getInstance() {
        if (instance == null) {
            synchronized (StageIdFinder.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new StageIdFinder();
                }
            }
        }
        return instance;
    }

    public synchronized void init() {
        // A non-empty table means init already ran, so repeat calls keep the existing ids.
        if (!mStageIds.isEmpty()) {
            return;
        }
        mStageIds.put("login", number(
                ReportParams.LoginStage.SHOW_PRIVACY_DIALOG,
                ReportParams.LoginStage.LOGIN_START,
                ReportParams.LoginStage.THIRD_AUTH,
                ReportParams.LoginStage.REQUEST_LOGIN_API,
                ReportParams.LoginStage.LOGIN_VIEW));
        mStageIds.put("purchase", number(
                ReportParams.PurchaseStage.INIT_START,
                ReportParams.PurchaseStage.INIT_END,
                ReportParams.PurchaseStage.QUERY_PRODUCT_START,
                ReportParams.PurchaseStage.QUERY_PRODUCT_END,
                ReportParams.PurchaseStage.GET_ORDERID_START,
                ReportParams.PurchaseStage.GET_ORDERID_END,
                ReportParams.PurchaseStage.INAPP_PURCHASE_START,
                ReportParams.PurchaseStage.INAPP_PURCHASE_END,
                ReportParams.PurchaseStage.CONSUME_START,
                ReportParams.PurchaseStage.CONSUME_END,
                ReportParams.PurchaseStage.ACKNOWLEDGE_START,
                ReportParams.PurchaseStage.ACKNOWLEDGE_END,
                ReportParams.PurchaseStage.QUERY_PURCHASE_START,
                ReportParams.PurchaseStage.QUERY_PURCHASE_END,
                ReportParams.PurchaseStage.RESUPPLY_START,
                ReportParams.PurchaseStage.RESUPPLY_END,
                ReportParams.PurchaseStage.DELIVER_START,
                ReportParams.PurchaseStage.DELIVER_END));
    }

    private static Map<String, Integer> number(String... stages) {
        Map<String, Integer> ids = new HashMap<>();
        for (int i = 0; i < stages.length; i++) {
            // For example, the third stage passed gets id 3. If two stage strings are equal, put
            // overwrites the entry and the later position's id wins.
            ids.put(stages[i], i + 1);
        }
        return ids;
    }

    /**
     * UNKNOWN_STAGE_ID for a flow or stage that is not listed, and before init.
     */
    public synchronized int getStageId(String flowTag, String stage) {
        Map<String, Integer> ids = mStageIds.get(flowTag);
        // A flow tag that was never put, including null, misses here.
        if (ids == null) {
            return UNKNOWN_STAGE_ID;
        }
        Integer id = ids.get(stage);
        // The null check keeps an unlisted stage from failing on unboxing.
        return id == null ? UNKNOWN_STAGE_ID : id;
    }
}
