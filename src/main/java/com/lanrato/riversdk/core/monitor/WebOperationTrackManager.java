/*
 * Collects user operations that web pages send as JSON, stores each one through WebOperationsDao
 * and groups typed ones in memory for reporting as custom_sdk_ui events. addOperation() puts each
 * node on a blocking queue that a single background loop drains into the DAO, and appends its text
 * to a per-type list in mOperationMap. interceptUrl() adds outside hosts to the list of the latest
 * type. reportOperations() tracks one event per type, then clears the map and the rows stored
 * before that moment; reportExistedOperations() first rebuilds a map from stored rows, and
 * reportThirdPartPayResult() reports and removes one type.
 */
package com.lanrato.riversdk.core.monitor;

import android.net.Uri;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtil;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.monitor.dao.WebOperationsDao;
import com.lanrato.riversdk.core.monitor.model.WebOperationNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页端的页面操作上报用户行为
 *
 */

public class WebOperationTrackManager {

    public static final String TAG = "WebOperationTrackManager";

    private static final String TYPE = "type";
    private static final String EVENT = "event";
    private static final String EXTENTPARAM = "extentParam";
    private static final String CODE = "code";
    private static final String RESULT = "result";
    private static final String MESSAGE = "message";

    private static volatile WebOperationTrackManager instance;

    /**
     * Hand-off from addOperation callers to the writer loop; created without a capacity, which
     * LinkedBlockingDeque treats as Integer.MAX_VALUE, so add() does not block.
     */
    private BlockingDeque<WebOperationNode> mOperationQueue;
    /**
     * Changed under the manager's lock; reset() clears it only from inside that lock, through
     * reportOperations.
     */
    private Map<String,List<String>> mOperationMap;//存储内存中操作的map集合
    private AtomicBoolean mIsStartOperate;//记录插入线程的启动状态
    /**
     * Latest typed operation; interceptUrl files hosts under it, and it is null after reset() or a
     * pay result.
     */
    private String mCurrentOperationType;//记录当前操作的页面的类型
    private String mBaseUrl;//SDK的baseUrl地址

    public static WebOperationTrackManager getInstance(){
        if(instance == null){
            synchronized (WebOperationTrackManager.class){
                if(instance == null){
                    instance = new WebOperationTrackManager();
                }
            }
        }
        return instance;
    }

    private WebOperationTrackManager(){
        mOperationMap = new HashMap<>();
        mOperationQueue = new LinkedBlockingDeque<>();
        mIsStartOperate = new AtomicBoolean(false);
    }

    public void setSDKBaseUrl(String contentBaseUrl){
        mBaseUrl = contentBaseUrl;
    }

    /**
     * 启动操作数据的监听，接受实时插入到数据库中
     */
    public void startRecordOprations(){
        // Started lazily by the first addOperation; the flag keeps later calls from submitting
        // another writer loop.
        if(!mIsStartOperate.get()){
            LogHelper.i(TAG,"startRecordOprations");
            //启动线程，将数据插入数据库中
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Never exits: take() blocks until a node arrives, and after an interrupt the
                    // stack trace is printed and the loop waits again.
                    while (true){
                        try {
                            WebOperationNode node = mOperationQueue.take();
                            WebOperationsDao.getInstance().insert(node);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            mIsStartOperate.set(true);
        }
    }

    private void reset(){
        mOperationMap.clear();
        mCurrentOperationType = null;

        // Deletes every row stored before this moment, including rows just reported by
        // reportExistedOperations.
        WebOperationsDao.getInstance().deleteBefore(System.currentTimeMillis());
    }

    /**
     * 添加一条网页操作记录：放入队列写入数据库，type不为空时按type记录到内存中。
     * json格式：
     * {
     *     "type":"",
     *     "event":"",
     *     "extentParam":""
     * }
     */
    public void addOperation(String json){
        LogHelper.i(TAG,"addOperation");

        JSONObject uploader = null;
        try {
            // Invalid JSON ends in the catch with nothing queued. Missing keys give "" from
            // optString, so a node with an empty type is still stored but kept out of the
            // in-memory map.
            uploader = new JSONObject(json);
            String type = uploader.optString(TYPE);
            String event = uploader.optString(EVENT);
            String extentParam = uploader.optString(EXTENTPARAM);

            WebOperationNode node = new WebOperationNode(type,event,extentParam, TimeUtils.getCurrentTime());

            //放入待写入数据库的队列
            mOperationQueue.add(node);
            //启动写入数据库的线程
            startRecordOprations();

            if(!TextUtils.isEmpty(type)){
                //有效操作
                mCurrentOperationType = type;
                addOperation(node,this.mOperationMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean existOperations(){
        // True while mOperationMap holds at least one type, that is after a typed addOperation and
        // before the next report.
        return this.mOperationMap.size() > 0;
    }

    public synchronized void interceptUrl(String url){
        if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(mBaseUrl)){
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // getHost() returns null for URLs without a host, such as relative paths, and
            // such URLs are skipped. A host not under the SDK base URL is recorded once
            // under the current operation type.
            if(host != null && !host.contains(mBaseUrl)){
                List<String> operations = mOperationMap.get(mCurrentOperationType);
                // Hosts are added only to a type that already has a list, once each; with no
                // current type the lookup misses, because no null key is ever stored, and the host
                // is dropped.
                if(operations!=null && !operations.contains(host)){
                    operations.add(host);
                }
            }
        }
    }

    private synchronized void addOperation(WebOperationNode operationNode, Map<String,List<String>> operationMap){
        // Example: operation "open" with extentParam "tab" is stored as "open|tab"; with an empty
        // extentParam it stays "open".
        if(!TextUtils.isEmpty(operationNode.getType())){
            List<String> operations = operationMap.get(operationNode.getType());
            if(operations == null){
                operations = new ArrayList<>();
                operationMap.put(operationNode.getType(),operations);
            }
            //添加到记录中
            StringBuilder operation = new StringBuilder(operationNode.getOperation());
            if(!operationNode.getExtentParam().isEmpty()){
                operation.append("|");
                operation.append(operationNode.getExtentParam());
            }
            operations.add(operation.toString());
        }
    }

    /**
     * 上报当前内存的数据
     */
    public void reportOperations(){
        reportOperations(mOperationMap);
    }

    /**
     * 上报本地存储的操作数据
     */
    public void reportExistedOperations(){
        LogHelper.i(TAG,"reportExistedOperations");

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                long currentDate = System.currentTimeMillis();
                // Stored rows are grouped into a fresh map rather than mOperationMap, so this
                // session's operations are not mixed in.
                List<WebOperationNode> existedOperations = WebOperationsDao.getInstance().queryListBefore(currentDate);
                // With no stored rows nothing is reported and reset() does not run, so the
                // in-memory map and its rows stay as they are.
                if(existedOperations.size() == 0){
                    return;
                }
                LogHelper.i(TAG,"existedOperations size="+existedOperations.size());
                Map<String,List<String>> operationMap = new HashMap<>();
                for(WebOperationNode node : existedOperations){
                    addOperation(node,operationMap);
                }

                reportOperations(operationMap);

            }
        });

    }

    /**
     * Tracking and reset() run on the executor, so the map is read off the caller's thread under
     * the manager's lock, which addOperation also holds.
     */
    private void reportOperations(final Map<String,List<String>> operationMap){
        LogHelper.i(TAG,"reportOperations");

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (WebOperationTrackManager.this) {
                    for (String type : operationMap.keySet()){
                        Map<String, Object> operations = new HashMap<>();
                        // Each event gets its own copy of the list, taken under the lock.
                        operations.put("operations",new ArrayList<>(operationMap.get(type)));
                        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui",type,operations);
                    }
                    // Clears mOperationMap even when the map just reported was rebuilt from
                    // storage.
                    reset();
                }
            }
        });
    }

    /**
     * 上报第三方网页的操作结果，json中的type为对应的操作类型
     */
    public synchronized void reportThirdPartPayResult(String json){
        LogHelper.i(TAG, "reportThirdPartPayResult");

        try {
            // Gson parses into a raw Map. A missing type gives null, so isEmpty() throws; a type
            // that is not a string fails the cast to String. Both cases end in the catch with
            // nothing reported.
            Map<String, String> result = GsonUtil.getGson().fromJson(json, Map.class);
            final String type = result.get(TYPE);
            if(type.isEmpty()){
                return;
            }

            List<String> operations = mOperationMap.get(type);
            Map<String, Object> resultInfo = new HashMap<>();
            // operations is null when nothing was recorded for this type; putAll runs afterwards,
            // so a JSON key named "operations" replaces the recorded list.
            resultInfo.put("operations",operations);
            resultInfo.putAll(result);
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui",type,resultInfo);

            // Removes the type from memory here and its stored rows on the executor, so its
            // recorded operations are not reported again.
            mOperationMap.remove(type);
            mCurrentOperationType = null;

            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    WebOperationsDao.getInstance().deleteBy(type);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
