/*
 * Keeps per-host, per-IP connection records for a whitelist of hosts and uses their scores to
 * reorder resolved addresses so that higher-scoring IPs come first. Callers add hosts and then
 * call init, which registers a network interceptor and a connectivity listener, starts a throttled
 * pre-resolution of every host, loads yesterday's stored records and schedules periodic rescoring.
 * resolve marks each returned IP as queried and sorts by score, and recordRequest adds success or
 * failure counts; both write changes to DnsQueryManager asynchronously. connectInfoMap is shared
 * by caller threads, TaskExecutor jobs and the scheduler, and resolve, recordRequest and record
 * loading return early while dnsEnabled is false.
 */
package com.lanrato.riversdk.dns2;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.net.NetworkStateManager;
import com.lanrato.riversdk.core.net.dns.model.ConnectInfo;
import com.lanrato.riversdk.core.net.dns.model.ConnectInfoList;
import com.lanrato.riversdk.cache.CacheDnsResolver;
import com.lanrato.riversdk.db.DnsQueryManager;
import com.lanrato.riversdk.dns.DnsResolver;
import com.lanrato.riversdk.host2.DiagnosisConfig;
import com.lanrato.riversdk.score.RecordStore;
import com.lanrato.riversdk.score3.ScoreCalculator;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DnsManager {
    private static final String TAG = "DNSManager";
    /**
     * Only SUCCESS and FAIL change counters; QUERY only refreshes an existing record's timestamp
     * and date, or creates a record whose counts stay at zero.
     */
    private static final int STATE_QUERY = 0;       // 状态-请求
    private static final int STATE_SUCCESS = 1;     // 状态-成功
    private static final int STATE_FAIL = 2;        // 状态-失败

    /**
     * Throttle for preLookup: if the last run was at 10000 ms and now is 50000 ms, the 40000 ms
     * gap is under 60000 ms, so the call is skipped.
     */
    private static final long PRE_LOOKUP_INTERVAL_MS = 60 * 1000;   // 预解析间隔时间
    private static final long PRE_LOOKUP_TIMEOUT_MS = 5 * 1000;     // 预解析超时时间

    //-----单例-----
    private volatile static DnsManager instance;

    //-----外部依赖-----
    private Context context;
    /**
     * Rebuilds state for a new host in this order: drop in-memory records and the stored table,
     * empty the whitelist, flag and clear the resolver cache, then whitelist the hosts from
     * DiagnosisConfig again.
     */
    public static class HostChangeListener implements com.lanrato.riversdk.listener.HostChangeListener {
        @Override
        public void onHostChanged(String newHost) {
            DnsManager dnsManager = DnsManager.getInstance();
            dnsManager.clearCache();
            dnsManager.clearHosts();
            dnsManager.clearDnsCache();
            dnsManager.addHosts(DiagnosisConfig.getInstance().getHosts());
        }
    }

    //-----开关-----
    private boolean preLookupEnabled = true;    // 预解析开关
    /**
     * Gates resolve, recordRequest, loading stored records and ScoreTask's rescoring; while false,
     * resolve hands back its input list unchanged.
     */
    private boolean dnsEnabled = false;

    //-----成员变量-----
    private volatile boolean initialized = false;
    /**
     * Set when the resolver cache is cleared, so that the next onConnected triggers exactly one
     * preLookup and then resets it.
     */
    private volatile boolean cacheCleared = false;
    private volatile long lastPreLookupTime = 0L;
    /**
     * Cached year_month_day strings; once set, currentDate() and yesterdayDate() keep returning
     * them instead of recomputing.
     */
    private String currentDate;
    private String yesterdayDate;

    private ScoreTask scoreTask = null;

    //-----模块----
    private final DnsResolver dnsResolver = new DnsResolver();
    private final ScoreCalculator scoreCalculator = new ScoreCalculator();
    private final RecordStore recordStore = new RecordStore();

    /**
     * Exact-match whitelist; only hosts in this set get records, sorting and pre-resolution.
     */
    private final Set<String> hosts = new HashSet<>();
    private final Set<String> blacklistUrls = new HashSet<>();
    /**
     * Host to its IP records; concurrent because caller threads, TaskExecutor jobs and the
     * scheduler all read and replace entries.
     */
    private final Map<String, ConnectInfoList> connectInfoMap = new ConcurrentHashMap<>();

    //-----日期格式化-----
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());

    //-----定时器-----
    private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(2, TaskExecutor.THREAD_FACTORY);

    private DnsManager() {
    }

    public static DnsManager getInstance() {
        if(instance == null) {
            synchronized (DnsManager.class) {
                if(instance == null) {
                    instance = new DnsManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     * 1.保存 context
     * 2.注册网络拦截器和网络变化监听器
     * 3.开启预解析
     * 4.加载记录
     * 5.开启定时计算评分
     */
    public void init(Context context) {
        LogHelper.d(TAG, "init context=" + context);
        // Hosts must be added before init; with an empty set init returns before setting
        // initialized, so every later resolve and recordRequest call is a no-op.
        if (hosts.size() == 0) {
            return;
        }
        this.context = context;

        this.initialized = true;

        // 设置网络拦截器，匹配 DoH 解析地址
        RiverDataMonitor.getInstance().addTrackNetworkInterceptor(new TrackNetworkInterceptor() {
            @Override
            public boolean intercept(String url) {
                return DnsConfig.DNS_GOOGLE_URL.equals(url);
            }
        });

        // 添加网络变化监听器
        NetworkStateManager.getInstance().addListener(new NetworkChangeListener());

        // Pre-resolution, record loading and the first scoring run all start here, with the score
        // task's first run given no delay.
        preLookup();
        loadCacheAndResolve();
        scheduleScoreTask(0);
    }

    //清空所有记录
    private void clearCache() {
        connectInfoMap.clear();
        DnsQueryManager.deleteTableAsync();
    }

    private void loadCacheAndResolve() {
        if (!dnsEnabled) {
            return;
        }
        // The database layer must receive the context before any record is read, inserted or
        // cleared below.
        DnsQueryManager.init(context);
        currentDate = currentDate();
        yesterdayDate = yesterdayDate();
        resolveHostsInBackground();
        saveConnectInfos();
    }

    /**
     * 异步拉取记录并按 host 计算评分
     */
    private void resolveHostsInBackground() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Yesterday's records are read once and shared across every host instead of
                // querying per host.
                List<ConnectInfo> allIpConnectInfos = loadYesterdayConnectInfos();
                for (String host : hosts) {
                    collectConnectInfos(allIpConnectInfos, host);
                }
            }
        };
        TaskExecutor.getInstance().execute(runnable);
    }

    /**
     * 预解析
     */
    private void preLookup() {
        LogHelper.d(TAG, "preLookup");
        if (!preLookupEnabled) {
            return;
        }

        if (!initialized) {
            LogHelper.d(TAG, "preLookup error, call init first!");
            return;
        }
        if (hosts.size() == 0) {
            return;
        }

        long now = System.currentTimeMillis();
        // A zero timestamp means no run yet, so the first call always passes the throttle.
        if (lastPreLookupTime != 0 && now - lastPreLookupTime < PRE_LOOKUP_INTERVAL_MS) {
            LogHelper.d(TAG, "preLookup error, too frequently!");
            return;
        }
        // Stamped before submission, so a second call inside the interval is rejected even while
        // the first lookup is still running.
        lastPreLookupTime = now;

        Callable<Object> callable = new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Hosts are resolved one after another; a host that fails to resolve is logged and
                // the loop continues with the next one.
                for (String host : hosts) {
                    try {
                        dnsResolver.lookup(host);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                }

                LogHelper.i(TAG, "preLookup cost " + (System.currentTimeMillis() - now) + "ms.");
                return null;
            }
        };
        // The whole batch of lookups is given PRE_LOOKUP_TIMEOUT_MS (5000 ms) by the executor.
        TaskExecutor.getInstance().submit(callable, PRE_LOOKUP_TIMEOUT_MS);
    }

    /**
     * 添加白名单 host
     * @param host
     */
    public void addHost(String host) {
        if (StringUtils.isNotEmpty(host)) {
            hosts.add(host);
        }
    }

    public void addHosts(List<String> hosts) {
        if (hosts != null && hosts.size() > 0) {
            this.hosts.addAll(hosts);
        }
    }

    public void clearHosts() {
        hosts.clear();
    }

    public void addBlacklistUrl(String url) {
        if (StringUtils.isNotEmpty(url)) {
            blacklistUrls.add(url);
        }
    }

    public void addBlacklistUrls(List<String> urls) {
        if (urls != null && urls.size() > 0) {
            blacklistUrls.addAll(urls);
        }
    }

    /**
     * 按评分对 IP 排序
     *
     * @param host        域名
     * @param addressList 所有IP
     * @return 排序后的IP列表
     */
    public List<InetAddress> resolve(String host, List<InetAddress> addressList) {
        LogHelper.d(TAG, "sortInetAddressList host=" + host + " addressList=" + addressList);
        if (!dnsEnabled) {
            return addressList;
        }
        if (addressList == null || addressList.size() == 0) {
            return addressList;
        }
        if (!initialized) {
            LogHelper.d(TAG, "sortInetAddressList error, call init first!");
            return addressList;
        }

        try {
            if (!isHostInWhitelist(host)) {
                LogHelper.w(TAG, "sortInetAddressList error, host(" + host + ") not in whitelist");
                return addressList;
            }

            // Each address gets a QUERY update, creating a zero-count record for an unseen IP, so
            // the list in the map is non-empty before sorting.
            getOrCreateConnectInfoList(host);
            for (InetAddress inetAddress : addressList) {
                updateConnectInfo(host, inetAddress.getHostAddress(), STATE_QUERY);
            }
            // Returns a sorted copy; on any exception the caller's original list comes back
            // untouched.
            return sortAddresses(addressList, connectInfoMap.get(host));
        } catch (Exception e) {
            LogHelper.w(TAG, "sortInetAddressList error:" + e);
            return addressList;
        }
    }

    public void recordRequest(String host, String ipAddress, String url, boolean isSucc) {
        LogHelper.d(TAG, "recordIPConnectInfo host=" + host + " ip=" + ipAddress + " url=" + url + " isSucc=" + (isSucc ? 1 : 0));
        if (!dnsEnabled) {
            return;
        }
        if (!initialized) {
            LogHelper.d(TAG, "recordIPConnectInfo error, call init first!");
            return;
        }

        try {
            if (!isHostInWhitelist(host)) {
                LogHelper.w(TAG, "recordIPConnectInfo error, host(" + host + ") not in whitelist");
                return;
            }
            // The blacklist holds whole URL strings, so a request is skipped only when its URL
            // matches an entry exactly.
            if (isUrlInBlacklist(url)) {
                LogHelper.w(TAG, "recordIPConnectInfo error, url(" + url + ") in blacklist");
                return;
            }
            updateConnectInfo(host, ipAddress, isSucc ? STATE_SUCCESS : STATE_FAIL);
        } catch (Exception e) {
            LogHelper.w(TAG, "recordIPConnectInfo error:" + e);
        }
    }

    private boolean isHostInWhitelist(String host) {
        if (StringUtils.isNotEmpty(host)) {
            return hosts.contains(host);
        }
        return false;
    }

    private boolean isUrlInBlacklist(String url) {
        if (StringUtils.isNotEmpty(url)) {
            return blacklistUrls.contains(url);
        }
        return false;
    }

    // 按日期拉取记录
    private List<ConnectInfo> loadYesterdayConnectInfos() {
        // The date is cached after the first call.
        String yesterdayDate = yesterdayDate();
        return DnsQueryManager.getAllConnectInfo(yesterdayDate);
    }

    private void collectConnectInfos(List<ConnectInfo> allIpConnectInfos, String host){
        ConnectInfoList ipConnectInfos = getOrCreateConnectInfoList(host);
        if (allIpConnectInfos == null || allIpConnectInfos.size() == 0) {
            return;
        }
        // Records are walked from the last to the first and only those whose hostname equals the
        // host are enqueued; the list is created even when nothing matches.
        for (int i = allIpConnectInfos.size() - 1; i >= 0; i--) {
            ConnectInfo connectInfo = allIpConnectInfos.get(i);
            if (StringUtils.isEqual(host, connectInfo.getHostname())){
                ipConnectInfos.enqueueInfo(connectInfo);
            }
        }
        calculateScores(ipConnectInfos);
    }

    // 更新或插入记录
    private void updateConnectInfo(String host, String ipAddress, int state) {
        ConnectInfoList ipConnectInfos = getOrCreateConnectInfoList(host);
        // findConnectInfo matches on IP alone, so an IP already in the list reuses that record
        // whatever its stored date.
        ConnectInfo ipConnectInfo = findConnectInfo(ipConnectInfos, ipAddress, currentDate());

        if (ipConnectInfo == null) {
            insertConnectInfo(host, ipAddress, state);
            return;
        }

        // An existing record has its time, host, IP and date overwritten with current values, then
        // gets one count added for SUCCESS or FAIL; for example succCount 3 becomes 4.
        long now = System.currentTimeMillis();
        ipConnectInfo.setTimestamp(now);
        ipConnectInfo.setHostname(host);
        ipConnectInfo.setIp(ipAddress);
        ipConnectInfo.setDate(currentDate());

        if (state == STATE_SUCCESS) {
            ipConnectInfo.setSuccCount(ipConnectInfo.getSuccCount() + 1);
            ipConnectInfo.setLastSuccTime(now);
        } else if (state == STATE_FAIL) {
            ipConnectInfo.setErrorCount(ipConnectInfo.getErrorCount() + 1);
            ipConnectInfo.setLastFailTime(now);
        }
        // The updated record is enqueued again and also written through to the database
        // asynchronously.
        ipConnectInfos.enqueueInfo(ipConnectInfo);
        DnsQueryManager.updateConnectInfoAsync(ipConnectInfo);
    }

    // 插入记录
    private void insertConnectInfo(String host, String ipAddress, int state) {
        ConnectInfoList ipConnectInfos = getOrCreateConnectInfoList(host);
        ConnectInfo ipConnectInfo = new ConnectInfo();
        long now = System.currentTimeMillis();

        ipConnectInfo.setTimestamp(now);
        ipConnectInfo.setHostname(host);
        ipConnectInfo.setIp(ipAddress);
        ipConnectInfo.setDate(currentDate());

        if (state == STATE_SUCCESS) {
            ipConnectInfo.setSuccCount(1);
            ipConnectInfo.setLastSuccTime(now);
        } else if (state == STATE_FAIL) {
            ipConnectInfo.setErrorCount(1);
            ipConnectInfo.setLastFailTime(now);
        }
        ipConnectInfos.enqueueInfo(ipConnectInfo);
        DnsQueryManager.insertConnectInfoAsync(ipConnectInfo);
    }

    private void saveConnectInfos() {
        String yesterdayDate = yesterdayDate();
        // Passes yesterday's date string to the database layer, which clears records it treats as
        // expired.
        DnsQueryManager.clearExpiredConnectInfoAsync(yesterdayDate);
    }

    /**
     * 获取记录
     */
    private ConnectInfoList getOrCreateConnectInfoList(String host) {
        if (!connectInfoMap.containsKey(host)) {
            connectInfoMap.put(host, new ConnectInfoList());
        }
        return connectInfoMap.get(host);
    }

    /**
     * 排序
     */
    private List<InetAddress> sortAddresses(List<InetAddress> addresses, ConnectInfoList infos) {
        // With zero or one address, or no records for the host, there is nothing to rank and the
        // input list is returned as is.
        if (addresses == null || addresses.size() <= 1 || infos == null || infos.size() == 0) {
            return addresses;
        }

        final ConnectInfoList finalInfos = infos;

        // Sorting works on a copy, leaving the caller's list in its original order.
        List<InetAddress> arrayList = new ArrayList<>(addresses);
        Collections.sort(arrayList, new Comparator<InetAddress>() {
            @Override
            public int compare(InetAddress inet1, InetAddress inet2) {
                if (inet1 == null || inet2 == null) {
                    return 0;
                }
                ConnectInfo info1 = findConnectInfo(finalInfos, inet1.getHostAddress(), currentDate());
                ConnectInfo info2 = findConnectInfo(finalInfos, inet2.getHostAddress(), currentDate());

                // An IP without a record compares as equal to any other IP and keeps no
                // score-based position.
                if (info1 == null || info2 == null) {
                    return 0;
                }

                // Descending by score: with inet1 scored 50 and inet2 scored 70, the result is 1,
                // so inet2 is placed first.
                return info2.getScore() > info1.getScore() ? 1 : -1;
            }
        });
        return arrayList;
    }

    /**
     * 寻找记录
     */
    private ConnectInfo findConnectInfo(ConnectInfoList infos, String ipAddress, String dateString) {
        // A linear scan that returns the first record whose IP equals the address, or null for an
        // empty or null list.
        if (infos == null || infos.size() == 0) {
            return null;
        }
        for (ConnectInfo info : infos) {
            if (StringUtils.isEqual(ipAddress, info.getIp())) {
                return info;
            }
        }
        return null;
    }

    /**
     * 计算分数
     * @param ipConnectInfos
     */
    private void calculateScores(ConnectInfoList ipConnectInfos){
        // Every IP's round-trip time is measured in turn on the calling thread, so one pass takes
        // longer as the list grows.
        Iterator<ConnectInfo> iterator = ipConnectInfos.iterator();
        while (iterator.hasNext()){
            ConnectInfo connectInfo = iterator.next();
            connectInfo.setRtt(scoreCalculator.measure(connectInfo.getHostname(), connectInfo.getIp()));
        }
        // Each IP's round-trip time is measured by ScoreCalculator, then RecordStore's plugins
        // score the whole list and sort it by score.
        recordStore.execute(ipConnectInfos);
    }

    /**
     * 定时计算分数
     */
    private void scheduleScoreTask(long delayTime){
        if(scoreTask == null) {
            scoreTask = new ScoreTask();
        }
        // Repeats every DnsConfig.scoreInterval (300000 ms, five minutes) after the given delay,
        // reusing the same task object.
        scheduler.scheduleAtFixedRate(scoreTask, delayTime, DnsConfig.scoreInterval, TimeUnit.MILLISECONDS);
    }

    //日期
    private String currentDate() {
        if (StringUtils.isEmpty(currentDate)) {
            currentDate = dateFormat.format(new Date());
        }
        return currentDate;
    }
    private String yesterdayDate() {
        if (StringUtils.isEmpty(yesterdayDate)) {
            Calendar cal = Calendar.getInstance();
            // Steps back DnsConfig.minRecordCount (1) days; Calendar is lenient by default, so on
            // day 1 the value 0 rolls over to the last day of the previous year.
            cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) - DnsConfig.minRecordCount);
            yesterdayDate = dateFormat.format(cal.getTime());
        }
        return yesterdayDate;
    }

    //定时器
    private class ScoreTask implements Runnable {

        @Override
        public void run() {
            if (connectInfoMap != null && !connectInfoMap.isEmpty() && dnsEnabled) {
                long currentTime = System.currentTimeMillis();
                // Rescoring runs over the live map; the map is then emptied and refilled from this
                // snapshot, which holds the same list objects.
                Map<String, ConnectInfoList> connectInfoMapCopy = new HashMap<>(connectInfoMap);
                for (Map.Entry<String, ConnectInfoList> entry : connectInfoMap.entrySet()) {
                    LogHelper.i(TAG, "calScore host:" + entry.getKey() + " size:" + entry.getValue().size());
                    calculateScores(entry.getValue());
                }
                connectInfoMap.clear();
                connectInfoMap.putAll(connectInfoMapCopy);
                connectInfoMapCopy.clear();
                LogHelper.i(TAG, "calScore cost " + (System.currentTimeMillis() - currentTime) + "ms");
            }

            // Runs every five minutes, past preLookup's 60-second throttle, so each scheduled pass
            // also re-resolves the hosts when pre-resolution is on.
            if (preLookupEnabled) {
                preLookup();
            }
        }
    }

    //网络监听
    private class NetworkChangeListener implements NetworkStateManager.NetworkStateListener {
        @Override
        public void onConnected() {
            LogHelper.d(TAG + "$DnsNetworkChangeListener", "onConnected");
            if (cacheCleared) {
                cacheCleared = false;
                preLookup();
            }
        }

        @Override
        public void onDisconnected() {
            LogHelper.d(TAG + "$DnsNetworkChangeListener", "onDisconnected");
            clearDnsCache();
        }
    }

    private void clearDnsCache() {
        LogHelper.d(TAG, "clearDNSCache");
        // The flag is set before the cache is emptied so that reconnecting afterwards runs a fresh
        // preLookup.
        cacheCleared = true;
        CacheDnsResolver.clearCache();
    }
}
