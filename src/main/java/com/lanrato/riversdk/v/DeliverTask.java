/*
 * Runs one blocking delivery request for a purchase. It merges the server's delivery parameters
 * with extra fields, posts them to the platform's delivery URL and wraps the reply or failure in a
 * ResupplyResult. Tasks are identified by their order id, so hashed collections treat two tasks
 * for the same order as one.
 */
package com.lanrato.riversdk.v;

import android.os.Build;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.net.HttpResponse;
import com.lanrato.riversdk.core.purchase.ServerAction;
import com.lanrato.riversdk.resupply.ResupplyCallback;
import com.lanrato.riversdk.u.ResupplyInfo;
import com.lanrato.riversdk.u.ResupplyResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取货任务：独立的发货运营任务
 */
public class DeliverTask implements Deliverable {

    protected String tag;       //订单ID
    protected int resupplyTime = 0;     //执行次数
    protected ResupplyInfo resupplyInfo;    //发货所需要的信息
    protected ResupplyCallback<JSONObject> resupplyCallback;  //回调
    protected Map<String, String> ext;        //扩展字段
    /**
     * Defaults to true; dontRetry clears it.
     */
    protected boolean needRetry = true;       //是否重试

    public DeliverTask(String orderId, ResupplyInfo resupplyInfo) {
        this.tag = orderId;
        this.resupplyInfo = resupplyInfo;
        ext = new HashMap<>();
    }

    /**
     * 是否支持重试
     */
    public boolean needRetry() {
        return needRetry;
    }

    public void registerCallback(ResupplyCallback<JSONObject> callback) {
        resupplyCallback = callback;
    }

    public ResupplyCallback<JSONObject> getResupplyCallback() {
        return resupplyCallback;
    }

    public ResupplyInfo getResupplyInfo() {
        return resupplyInfo;
    }

    public int getResupplyTime() {
        return resupplyTime;
    }

    public void addExtParams(String key, String value) {
        ext.put(key, value);
    }

    public void dontRetry() {
        needRetry = false;
    }

    /**
     * 根据订单号进行判断是否相等
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DeliverTask)) {
            return super.equals(obj);
        }
        DeliverTask info = (DeliverTask) obj;
        // A null or empty order id never equals anything, even another task with the same empty
        // id.
        return StringUtils.isNotEmpty(tag) && tag.equals(info.tag);
    }

    @Override
    public int hashCode() {
        // java.util.Objects exists only from API 19. Objects.hash(tag) gives 31 + tag.hashCode(),
        // so the two branches differ but stay consistent on one device. Older devices need a
        // non-null tag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Objects.hash(tag);
        } else {
            return tag.hashCode();
        }
    }

    @Override
    public ResupplyResult run(ServerAction serverAction) {
        // A missing ServerAction yields an error result without touching the attempt counter.
        if (serverAction == null) {
            return new ResupplyResult(ResupplyResult.ERROR_EMPTY_PARAMS, "UNKNOWN ERROR");
        }
        if (resupplyInfo != null && resupplyInfo.getStorePurchaseData() != null && resupplyInfo.getOrderInfo() != null) {
            // The count rises before the request, so failed requests count as attempts too.
            resupplyTime++;
            Map<String, String> params = serverAction.getDeliverParams(resupplyInfo.getOrderInfo(), resupplyInfo.getStorePurchaseData());
            //合并扩展字段
            if (ext != null && ext.size() > 0) {
                // Extension fields are merged last and override server parameters with the same
                // key; the map returned by getDeliverParams must accept putAll.
                params.putAll(ext);
            }
            return requestServer(serverAction.getDeliverURL(resupplyInfo.getStorePurchaseData().getPlatform()), params);
        }
        return new ResupplyResult(ResupplyResult.ERROR_EMPTY_PARAMS, "Empty parameters");
    }

    @Override
    public String toString() {
        return "DeliverTask{" +
                "tag='" + tag + '\'' +
                ", resupplyTime=" + resupplyTime +
                ", resupplyInfo=" + resupplyInfo +
                ", needRetry=" + needRetry +
                '}';
    }

    private ResupplyResult requestServer(String deliverURL, Map<String, String> params) {
        // An empty URL or a null parameter map returns the empty-parameter code without a network
        // call.
        if (TextUtils.isEmpty(deliverURL) || params == null) {
            return new ResupplyResult(ResupplyResult.ERROR_EMPTY_PARAMS, "Empty parameters");
        }

        try {
            HttpResponse httpResponse = DoRequestUtil.getInstance().postSync(deliverURL, params);
            if (httpResponse.isSuccessful()) {
                String body = httpResponse.getBody();

                ResupplyResult result = new ResupplyResult(ResupplyResult.SUCCESS, "SUCCESS");
                // A body that is not a JSON object throws JSONException, caught below, so a
                // success code with data comes only from a parseable reply.
                result.setData(new JSONObject(body));
                return result;
            } else {
                // The message is the body followed by the HTTP code, e.g. body busy and code 503
                // give busy:503.
                String errorMsg = httpResponse.getBody() + ":" + httpResponse.getCode();
                ResupplyResult result = new ResupplyResult(ResupplyResult.ERROR_REQUEST_FAILED, errorMsg);
                return result;
            }
        } catch (IOException e) {
            // Network failures and unparseable bodies both return the request-failed code with the
            // exception text and no data, which RetryDeliverTask treats as a reason to try again.
            e.printStackTrace();
            //发送失败
            return new ResupplyResult(ResupplyResult.ERROR_REQUEST_FAILED, e.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return new ResupplyResult(ResupplyResult.ERROR_REQUEST_FAILED, e.toString());
        }
    }
}
