/*
 * Posts a request to the server and marks it as a merged request. On a reply with result 1, it
 * runs every registered service whose API position matches the request and whose isActivated
 * accepts the reply. Services are registered in a static set shared by all dispatcher subclasses;
 * subclasses supply the log tag, role data handling and init. Each matched service runs either
 * directly in the response callback or on the main thread, as it asks.
 */
package com.lanrato.riversdk.service;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

/**
 * 服务调度器
 * 1、添加接口化的服务
 * 2、请求RiverSDK服务器接口，解析数据，调用服务
 */
public abstract class ServiceDispatcher {

    /**
     * A HashSet, so a service equal to one already added is not added again, and iteration order
     * follows hashing rather than priority.
     */
    protected static final Set<ServiceInterface> services = new HashSet<ServiceInterface>();

    public static void addService(ServiceInterface service) {
        if (service != null) {
            services.add(service);
        }
    }

    /**
     * 请求RiverSDK服务器接口
     *
     * @param apiPosition 要请求的API位置
     * @param params 接口参数
     * @param <T> 给各Service传递对象类型
     */
    protected <T> void request(final Context context, final int apiPosition, final T t, final String url, final Bundle params) {
        LogHelper.d(getTag(), "requestServer url:" + StringUtils.valueOf(url));
        LogHelper.d(getTag(), "requestServer params:" + StringUtils.valueOf(params));

        // 默认处理合并接口结果
        params.putString("isMerge", "1");

        // The isMerge flag above is written into the caller's bundle, so params must be non-null
        // and still holds the flag after this call.
        RequestEntity requestEntity = RequestEntity.obtain(params);
        DoRequestUtil.getInstance().post(context, url, requestEntity, new ResultCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject result) {
                int resultFlag = result.optInt("result");
                // The whole reply, not just its data object, goes to the services.
                if (resultFlag == 1) {
                    runServices(context, apiPosition, result, t);
                } else {
                    LogHelper.d(getTag(), "requestServer success, but no valid services data!! result:" + result);
                }
            }

            @Override
            public void callbackError(String error) {
                // Errors are only logged; no service runs.
                LogHelper.d(getTag(), "requestServer error!! url:" + url);
            }
        });
    }

    public abstract String getTag();

    public abstract void setRoleData(Context context, RoleData roleData);

    public abstract void init(Context context);

    /**
     * 比较并调用需要调用的服务
     */
    private <T> void runServices(Context context, int apiPosition, final JSONObject data, T t) {
        final Set<ServiceInterface> services = ServiceDispatcher.services;
        if (services.size() == 0) {
            return;
        }

        for (Iterator<ServiceInterface> iterator = services.iterator(); iterator.hasNext();) {
            ServiceInterface service = iterator.next();
            int currentApiPosition = service.getPosition();

            // A service only sees replies for its own position; for example, a service at position
            // 2 is skipped for a request made with apiPosition 1.
            if (currentApiPosition != apiPosition) {
                continue;
            }

            String name = service.getName();
            LogHelper.i(getTag(), "runServices name:" + name
                    + " position:" + service.getPosition()
                    + " priority:" + service.getPriority()
                    + " runOnMainThread:" + service.runOnMainThread());

            // Priority is only logged; it does not affect the order in which services run.
            boolean activated = service.isActivated(data);
            if (activated) {
                LogHelper.d(getTag(), "runServices name:" + name + " run!");
                if (service.runOnMainThread()) {
                    // 与主线程相关操作, 交给主线程执行
                    runOnMainThread(context, service, data, t);
                } else {
                    // Otherwise the service runs synchronously on whatever thread delivered the
                    // response.
                    service.run(context, data, t);
                }
            } else {
                LogHelper.d(getTag(), "runServices name:" + name + " inactivated!");
            }
        }
    }

    private <T> void runOnMainThread(final Context context, final ServiceInterface service, final JSONObject data, final T t) {
        if (service == null) return;
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                service.run(context, data, t);
            }
        });
    }
}
