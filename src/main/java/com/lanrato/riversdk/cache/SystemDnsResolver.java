/*
 * Resolves through the platform resolver via OkHttp's Dns.SYSTEM, run as a task on the shared
 * TaskExecutor while the caller blocks on its Future. Any failure, including UnknownHostException
 * from the system lookup, is logged and turned into null instead of being thrown.
 */
package com.lanrato.riversdk.cache;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import okhttp3.Dns;

public class SystemDnsResolver extends BaseDnsResolver {

    private static final String TAG = "LocalDNS";

    @Override
    public List<InetAddress> lookup(final String url) throws UnknownHostException {
        Future<List<InetAddress>> future = TaskExecutor.getInstance().submit(new Callable<List<InetAddress>>() {
            @Override
            public List<InetAddress> call() throws Exception {
                long startTime = System.currentTimeMillis();
                List<InetAddress> result = Dns.SYSTEM.lookup(url);
                LogHelper.d(TAG, "lookup(" + url + ") cost:" + (System.currentTimeMillis() - startTime));
                if (result != null && result.size() > 0) {
                    report(getName(), url);
                }
                return result;
            }
        }, 3000L, null);
        try {
            return future.get();
        } catch (Exception e) {
            LogHelper.w(TAG, "Broken system behaviour for dns lookup of '" + url + "'");
            LogHelper.w(TAG, e);
        }
        return null;
    }

    @Override
    public int getPriority() {
        return 3;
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
