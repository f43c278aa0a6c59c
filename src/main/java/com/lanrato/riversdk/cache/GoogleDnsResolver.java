/*
 * Resolves hostnames through the public DNS-over-HTTPS JSON endpoint at dns.google. lookup runs
 * the HTTP request on the shared TaskExecutor, waits up to 3 seconds, then parses the JSON reply
 * into addresses bound to the queried hostname. A timeout, an unsuccessful response, a nonzero
 * Status or malformed JSON each end as an empty list rather than an exception. The HTTP client is
 * built on first use and kept for later requests.
 */
package com.lanrato.riversdk.cache;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.NetworkUtil;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.network.HttpClientManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleDnsResolver extends BaseDnsResolver {

    private static final String TAG = "GooglePublicDNS";

    private HttpClientManager httpClient;

    /**
     * The url parameter holds the bare hostname, which is appended to the query string as is. On
     * timeout, interruption or a failed task the empty string is returned, which parseResult
     * treats as no answer.
     */
    private String resolveWithTimeout(final String url) {
        Future<String> future = TaskExecutor.getInstance().submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String googleDnsUrl = "https://dns.google/resolve?name=";
                return request(googleDnsUrl + url);
            }
        }, null);
        try {
            // The 3000 ms limit bounds only this wait; the code does not cancel the task, so a
            // slow request may still finish in the background.
            return future.get(3000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            LogHelper.w(TAG, "Google public dns lookup of '" + url + "' timeout!!!");
            LogHelper.w(TAG, e);
            return "";
        }
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        long startTime = System.currentTimeMillis();
        String jsonResultStr = resolveWithTimeout(hostname);
        LogHelper.d(TAG, "lookup(" + hostname + ") cost:" + (System.currentTimeMillis() - startTime));
        List<InetAddress> result = parseResult(hostname, jsonResultStr);
        LogHelper.d(TAG, "lookup(" + hostname + ") res:" + StringUtils.describe(result));
        // Reports only when at least one address was parsed.
        if (result != null && result.size() > 0) {
            report(getName(), hostname);
        }
        return result;
    }

    /**
     * Returns the response body only for a successful status; any other status, a null response or
     * an exception yields the empty string.
     */
    private String request(String url) {
        if (httpClient == null) {
            httpClient = new HttpClientManager.HttpClientBuilder().build();
        }
        Response response;
        try {
            response = httpClient.createAdapter().url(url).tag(url).header("Content-Type", "application/json").get();
            if (response != null && response.isSuccessful()) {
                return response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private List<InetAddress> parseResult(String hostname, String jsonResultStr) {
        LogHelper.d(TAG, "parseResult hostname=" + hostname + " jsonResultStr=" + jsonResultStr);
        List<InetAddress> result = new ArrayList<>();
        if (StringUtils.isEmpty(jsonResultStr)) {
            return result;
        }
        try {
            JSONObject ret = new JSONObject(jsonResultStr);
            // optInt yields 0 when Status is absent, so a reply without that field is treated like
            // success; any nonzero code stops here with an empty list.
            int statusValue = ret.optInt("Status");
            if (statusValue != 0) {
                return result;
            }
            JSONArray questions = ret.optJSONArray("Question");
            if (questions == null || questions.length() == 0) {
                return result;
            }
            JSONObject  question = null;
            int questionLen = questions.length();
            // The reply is used only if some Question name starts with hostname; the service
            // echoes names with a trailing dot, e.g. example.com. for example.com, which a prefix
            // match accepts.
            for (int i = 0; i < questionLen; i++) {
                JSONObject obj = questions.getJSONObject(i);
                String name = obj.getString("name");
                if (name.startsWith(hostname)) {
                    question = obj;
                    break;
                }
            }
            if (question == null) {
                return result;
            }
            JSONArray answers = ret.optJSONArray("Answer");
            if (answers == null || answers.length() == 0) {
                return result;
            }
            int answerLen = answers.length();
            for (int i = 0; i < answerLen; i++) {
                JSONObject obj = answers.getJSONObject(i);
                String data = obj.getString("data");
                // Each answer's data is parsed as an address. A non-IP record such as a CNAME
                // target is skipped.
                if (!NetworkUtil.isIpv4(data) && !NetworkUtil.isIpv6(data)) {
                    continue;
                }
                // data is already a literal IP, so getByName does no network lookup; the bytes are
                // rewrapped with getByAddress so each address carries the queried hostname.
                InetAddress inetAddress = InetAddress.getByName(data);
                byte[] ipBytes = inetAddress.getAddress();
                // getByAddress picks the address type from the byte count, 4 for IPv4 and 16 for
                // IPv6.
                if (NetworkUtil.isIpv4(data)) {
                    result.add(Inet4Address.getByAddress(hostname, ipBytes));
                } else if (NetworkUtil.isIpv6(data)) {
                    result.add(Inet6Address.getByAddress(hostname, ipBytes));
                }
            }
            return result;
        } catch (JSONException | UnknownHostException e) {
            e.printStackTrace();
            // A parse error part way through discards addresses gathered so far, so the result is
            // all or nothing.
            result.clear();
        }
        return result;
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public boolean isActivated() {
        return true;
    }
}
