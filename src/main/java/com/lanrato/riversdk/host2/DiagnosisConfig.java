/*
 * Keeps the SDK's API host and brand host in one process-wide singleton and turns them into
 * request URLs. init receives a HostManager that supplies the default hosts, prefixes and
 * per-function rules. It loads any persisted API hosts and picks a main host, then sets the brand
 * host. If the brand host is not one of the static hosts, it probes the API hosts in priority
 * order to choose a reachable one. Request outcomes reported through report, and upgrade lists
 * fetched through requestUpgrade or passed to hostUpgrade, can later switch or replace the hosts.
 * Every change of the chosen host is persisted through HostDrSpStore and pushed to the registered
 * HostChangeListeners.
 */
package com.lanrato.riversdk.host2;

import android.content.Context;
import android.net.Uri;
import android.util.ArrayMap;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.constant.ApiEndpoints;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.host.dr.model.HostConstants;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;
import com.lanrato.riversdk.core.net.host.dr.model.HostRequestResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanrato.riversdk.hostdr.HostDrSpStore;
import com.lanrato.riversdk.hostdr.HostParser;
import com.lanrato.riversdk.hostdr.HostReporter;
import com.lanrato.riversdk.hosttest.HostChecker;
import com.lanrato.riversdk.hostupgrade.HostUpgradeManager;
import com.lanrato.riversdk.listener.HostChangeListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

@SuppressWarnings("Convert2Diamond")
public final class DiagnosisConfig implements HostConstants, ApiEndpoints {

    private static final String TAG = "HostDRManager";

    private final HostChecker hostChecker = new HostChecker();

    private final HostUpgradeManager hostUpgradeManager = new HostUpgradeManager();

    private final HostDrSpStore hostDrSpStore = new HostDrSpStore();

    /**
     * Set to true only by init and never cleared; getDiagnoseDomains, getHosts, refreshConfig,
     * hostUpgrade, report and resolveUrl do nothing, or return their input, while it is false.
     */
    private volatile boolean initialized;

    /**
     * The API host that URLs are built on. It is written from worker threads (probing, upgrades)
     * and caller threads (report), hence volatile.
     */
    private volatile String availableHost;
    /**
     * Once set in initBrandHost it is never set back to false in this class; while true, probing,
     * failure tracking and in-memory API host replacement are all skipped.
     */
    private volatile boolean useStaticHost;
    /**
     * Resolved lazily by initBrandHost; a non-empty value is kept until upgradeHost replaces it.
     */
    private volatile String brandHost;
    private static volatile DiagnosisConfig instance;

    /**
     * Null until init runs; getBaseUrl, getUrl, buildUrl and resolveUrl call it without a null
     * check, so init must come first.
     */
    private HostManager hostManager;

    /**
     * Keyed by host name. It is static and handed to HostManager.initHosts, so both sides share
     * the same map; init and upgradeHost replace its whole content.
     */
    private static final Map<String, HostInfo> apiHosts = new ConcurrentHashMap<String, HostInfo>(4);
    /**
     * Filled by HostManager.initHosts; a brand host found here switches the class into static
     * mode.
     */
    private static final Set<String> staticHosts = new HashSet<String>(4);

    private ExecutorService executor;

    /**
     * Static, so listeners outlive any reset of the instance; null listeners are ignored on add
     * and remove.
     */
    private static final Set<HostChangeListener> listeners = new HashSet<>();

    private DiagnosisConfig() {
    }

    /**
     * Double-checked locking; the volatile instance field keeps a half-built object from being
     * seen by another thread.
     */
    public static DiagnosisConfig getInstance() {
        if (instance == null) {
            synchronized (DiagnosisConfig.class) {
                if (instance == null) {
                    instance = new DiagnosisConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Lazily borrows the shared TaskExecutor pool on first use.
     */
    public ExecutorService getExecutor() {
        if (executor == null) {
            executor = TaskExecutor.getInstance().getThreadPool();
        }
        return executor;
    }

    /**
     * 初始化域名配置
     */
    public void init(HostManager host, String brandSLD, String brandTLD) {
        initialized = true;
        hostManager = host;

        Map<String, HostInfo> hosts = apiHosts;
        // The HostManager seeds the default hosts first; stored hosts below then override them.
        hostManager.initHosts(hosts, staticHosts);

        // 先取持久化域名信息
        Map<String, HostInfo> storageApiHosts = hostDrSpStore.getApiHosts();
        if (storageApiHosts != null && storageApiHosts.size() > 0) {
            // 使用存储API域名列表
            LogHelper.i(TAG, "init, use storage api hosts.");
            LogHelper.i(TAG, "storage api hosts:" + storageApiHosts.size());

            // Clearing before putAll drops any seeded host that the stored list does not contain,
            // so the stored list fully replaces the defaults.
            hosts.clear();
            hosts.putAll(storageApiHosts);
        }
        // Runs after the host map is final, so getMainHost sees the stored hosts when present.
        setupHosts(brandSLD, brandTLD);
    }

    public void addHostChangeListener(final HostChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(final HostChangeListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * 选定主域名、设置品牌域名，并在不使用静态域名时探测可用域名
     *
     * @param sld
     * @param tld
     */
    private void setupHosts(String sld, String tld) {
        // 默认选中主HOST
        Map<String, HostInfo> hosts = apiHosts;
        // A provisional choice, so URLs work while the background probe below is still running.
        availableHost = getMainHost(hosts.values());

        // 设置品牌域名
        initBrandHost(sld, tld);

        // initBrandHost may have switched to static mode, in which case no probe runs and
        // listeners are told about the static host at once.
        if (!useStaticHost) {
            // 不使用静态域名，线上真实探测上报
            chooseAvailableHost(hosts, true);
        } else {
            // 通知使用静态域名
            notifyHostChanged();
        }
    }

    private void initBrandHost(String sld, String tld) {
        // A brand host that is already set is kept; only the static-host check below runs again.
        if (StringUtils.isEmpty(brandHost)) {
            // #1 取存储品牌域名（优先）
            String storageBrandHost = hostDrSpStore.getBrandHost();
            if (StringUtils.isNotEmpty(storageBrandHost)) {
                brandHost = storageBrandHost;
                LogHelper.i(TAG, "initBrandHost, use storage brandHost, host:" + brandHost);
            } else {
                // #2 取渠道配置的品牌域名
                tld = StringUtils.isEmpty(tld) ? hostManager.getDefaultTld() : tld;
                // Each part falls back on its own: sld "abc" with an empty tld gives "abc."
                // followed by HostManager.getDefaultTld().
                sld = StringUtils.isEmpty(sld) ? hostManager.getDefaultSld() : sld;
                brandHost = sld + "." + tld;
                LogHelper.i(TAG, "initBrandHost, use memory brandHost, host:" + brandHost);
            }
        }
        // 判断是否静态域名
        if (staticHosts.contains(brandHost)) {
            LogHelper.i(TAG, "initBrandHost, api will use static host, host:" + brandHost);
            useStaticHost = true;
            availableHost = brandHost;
        }
    }

    /**
     * Builds "prefix.host" for each non-empty API prefix; getAvailableHost may start a probe if no
     * host is chosen yet.
     */
    public List<String> getDiagnoseDomains() {
        List<String> urls = new ArrayList<String>();

        if (!initialized) {
            return urls;
        }

        List<String> prefixes = hostManager.getApiPrefixes();
        for (String prefix : prefixes) {
            if (StringUtils.isNotEmpty(prefix)) {
                urls.add(prefix + "." + getAvailableHost());
            }
        }
        return urls;
    }

    public List<String> getHosts() {
        List<String> urls = new ArrayList<String>();

        if (!initialized) {
            return urls;
        }

        List<String> brandPrefixes = hostManager.getBrandPrefixes();
        for (String prefix : brandPrefixes) {
            if (StringUtils.isNotEmpty(prefix)) {
                urls.add(prefix + "." + getAvailableHost());
            }
        }
        return urls;
    }

    private void notifyHostChanged() {
        // Calls each listener on the calling thread, which may be a pool thread when called from
        // probing or upgrades.
        Set<HostChangeListener> set = listeners;
        if (set.size() > 0) {
            for (HostChangeListener listener : set) {
                listener.onHostChanged(availableHost);
            }
        }
    }

    /**
     * Returns the first entry flagged isMainHost in map iteration order; with no flagged entry, or
     * an empty or null collection, it returns the HostManager default.
     */
    private String getMainHost(Collection<HostInfo> hosts) {
        if (hosts != null && hosts.size() != 0) {
            for (HostInfo host : hosts) {
                if (host.isMainHost()) {
                    LogHelper.i(TAG, "getMainHost, return setting main host.");
                    return host.getHost();
                }
            }
            LogHelper.i(TAG, "getMainHost, not found setting main host, return default.");
            return hostManager.getDefaultHost();
        }
        LogHelper.i(TAG, "getMainHost, API_HOSTS is empty, return default host.");
        return hostManager.getDefaultHost();
    }

    private void chooseAvailableHost(final Map<String, HostInfo> hosts, final boolean notify) {
        // An empty map means nothing to probe, so the current host stays and no report is sent.
        if (hosts == null || hosts.size() == 0) return;

        LogHelper.i(TAG, "chooseAvailableHost.");
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final String sld = chooseAvailableHostSync(hosts);
                // Only a different result is persisted and announced; the report below still runs
                // when the host is unchanged.
                if (StringUtils.isNotEmpty(sld) && !sld.equals(availableHost)) {
                    availableHost = sld;
                    hostDrSpStore.saveApiHosts(hosts.values());
                    notifyHostChanged();
                }
                if (notify) {
                    HostReporter.reportAvailableHost(sld, hosts.keySet());
                }
            }
        };
        // Probing does network checks, so it is moved off the main thread; on any other thread it
        // blocks the caller until done.
        if (TaskExecutor.isMainThread()) {
            getExecutor().execute(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Probes hosts from highest to lowest priority and returns the first reachable one. Otherwise
     * it returns the main host, and failing that the HostManager default.
     */
    private String chooseAvailableHostSync(final Map<String, HostInfo> hosts) {
        // 优先使用探测结果
        String sld = null;
        // 若使用探测结果数据为空，兜底使用原主host
        HostInfo tempMainHost = null;
        // 根据优先级排序
        List<HostInfo> hostsStatus = new ArrayList<HostInfo>(hosts.values());
        Collections.sort(hostsStatus, new Comparator<HostInfo>() {
            @Override
            public int compare(HostInfo o1, HostInfo o2) {
                // Descending order: priorities 3, 9, 6 are probed as 9, 6, 3.
                return o2.getHostPriority() - o1.getHostPriority();
            }
        });
        HostInfo host = null;
        for (HostInfo h : hostsStatus) {
            LogHelper.i(TAG, "chooseAvailableHostSync, h:" + h.toString());
            if (h.isMainHost()) {
                tempMainHost = h;
            }
            // 更新状态
            if (isHostAvailable("www." + h.getHost())) {
                host = h;
                host.resetFailedTimes();
                sld = host.getHost();
                break;
            }
            // Only hosts probed before the reachable one get a failure counted; hosts after the
            // break are left untouched.
            h.incrementFailedTimes();
        }

        if (StringUtils.isNotEmpty(sld)) {
            // 选中可用主机
            LogHelper.i(TAG, "chooseAvailableHostSync, found available host:" + sld);
        } else if (tempMainHost != null) {
            // 使用原主机
            sld = tempMainHost.getHost();
            // With every host unreachable, the main host is still returned, and its counter is
            // reset so it is not treated as failed.
            tempMainHost.resetFailedTimes();
            LogHelper.i(TAG, "chooseAvailableHostSync, no available host, use main host:" + sld);
        } else {
            sld = hostManager.getDefaultHost();
            LogHelper.i(TAG, "chooseAvailableHostSync, no available host and main host, use default host:" + sld);
            // The default host is moved to priority 9 (marked as highest) only if it is in the
            // probed map; otherwise it is returned as is.
            if (hosts.get(sld) != null) {
                hosts.get(sld).setHostPriority(9); // 最高优先级
                hosts.get(sld).resetFailedTimes();
            }
        }
        return sld;
    }

    private boolean isHostAvailable(String sld) {
        return hostChecker.checkHost(sld);
    }

    public void requestUpgrade() {
        requestServerUpgrade(getAvailableHost());
    }

    public String getBaseUrl(int functionId) {
        String sld = hostManager.useBrandHost(functionId, "") ? getBrandHost() : getAvailableHost();
        String prefix = hostManager.getDomainPrefix(functionId);
        return "https://" + prefix + "." + sld + "/";
    }

    public String getBrandHost() {
        // Before init this reads the SDK settings from the application context to build the brand
        // host on demand.
        if (StringUtils.isEmpty(brandHost)) {
            refreshBrandHost();
        }
        return brandHost;
    }

    /**
     * Re-reads the brand host settings once SDK settings are loaded; does nothing before init.
     */
    public void refreshConfig() {
        if (!initialized) {
            return;
        }
        refreshBrandHost();
    }

    /**
     * SDK type of the host set in use, e.g. "global".
     */
    public String getSdkType() {
        return hostManager == null ? "" : hostManager.getSdkType();
    }

    /**
     * 品牌域名信息更新
     */
    private void refreshBrandHost() {
        // Reads the brand SLD and TLD from the SDK settings; initBrandHost only uses them if no
        // brand host is set yet.
        Context context = RiverSDKApplicationProxy.getContext();

        String sld = SDKInformation.getInstance().getRiverSdkSettings(context).getBrandSLD();
        String tld = SDKInformation.getInstance().getRiverSdkSettings(context).getBrandTLD();
        initBrandHost(sld, tld);
    }

    public String getAvailableHost() {
        // Lazy path for callers that ask before setupHosts ran or after availableHost was cleared.
        // It picks the main host, re-checks static mode and probes without sending a report.
        if (StringUtils.isEmpty(availableHost)) {
            LogHelper.i(TAG, "getSLD, choose availableHost.");
            Map<String, HostInfo> hosts = apiHosts;
            availableHost = getMainHost(hosts.values());
            refreshBrandHost();
            if (!useStaticHost) {
                chooseAvailableHost(hosts, false);
            }
        }
        return availableHost;
    }

    /**
     * The API host now in use (same as getAvailableHost).
     */
    public String getHost() {
        return getAvailableHost();
    }

    /**
     * Base URL for a function, https://<prefix>.<host>/ (same as getBaseUrl).
     */
    public String getHost(int functionId) {
        return getBaseUrl(functionId);
    }

    /**
     * Same URL shape as getBaseUrl, but the path is also passed to useBrandHost and appended after
     * the trailing slash.
     */
    public String getUrl(int functionId, String path) {
        String sld;
        if (hostManager.useBrandHost(functionId, path)) {
            sld = getBrandHost();
            LogHelper.i(TAG, "getURL, domainFunction:" + functionId + " path:" + path + " return brand host, sld:" + sld);
        } else {
            sld = getAvailableHost();
            LogHelper.i(TAG, "getURL, domainFunction:" + functionId + " path:" + path + " return api host, sld:" + sld);
        }
        String prefix = hostManager.getDomainPrefix(functionId);
        String httpStr = "https://" + prefix + "." + sld + "/";
        return httpStr + path;
    }

    public String buildUrl(int functionId, String path) {
        return getUrl(functionId, path);
    }

    public String getApiUrl(int functionId, String path) {
        return getUrl(functionId, path);
    }

    public String getServerUrl(int functionId, String path) {
        return getUrl(functionId, path);
    }

    /**
     * Uses the given host as is, bypassing both the brand and the available host.
     */
    public String buildUrl(String sld, int functionId, String path) {
        String prefix = hostManager.getDomainPrefix(functionId);
        String httpStr = "https://" + prefix + "." + sld + "/";
        return httpStr + path;
    }

    /**
     * @param upgrade 渠道升级信息
     * @param <T>     渠道升级信息类型
     */
    public <T> void hostUpgrade(final T upgrade) {
        // Ignored before init and for a null upgrade object.
        if (!initialized) return;
        if (upgrade == null) return;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogHelper.i(TAG, "hostUpgrade.");
                // HostUpgradeManager turns the upgrade object, whatever its type, into a list of
                // HostInfo using HostManager's upgrade parameter.
                List<HostInfo> hostsUpgrade = hostUpgradeManager.upgrade(upgrade, hostManager.getUpgradeParam());
                if (hostsUpgrade != null && hostsUpgrade.size() > 0) {
                    LogHelper.i(TAG, "hostUpgrade success.");
                    String sldBrand = "";
                    Map<String, HostInfo> newApiHost = new ArrayMap<>();
                    for (HostInfo newHost : hostsUpgrade) {
                        LogHelper.i(TAG, "hostUpgrade new host:" + newHost.toString());
                        if (!newHost.isValidHost()) continue;
                        // #1 提取品牌域名
                        if (newHost.getHostPriority() == -1) {
                            sldBrand = newHost.getHost();
                            continue;
                        }
                        // #2 提取API域名
                        // 同一域名重复数据判定
                        if (!newApiHost.containsKey(newHost.getHost())) {
                            newApiHost.put(newHost.getHost(), newHost);
                        } else {
                            // For duplicate hosts the higher priority wins: entries at 3 then 5
                            // keep 5, while equal priorities keep the first.
                            if (newHost.getHostPriority() > newApiHost.get(newHost.getHost()).getHostPriority()) {
                                newApiHost.put(newHost.getHost(), newHost);
                            }
                        }
                    }
                    upgradeHost(sldBrand, newApiHost);
                }
            }
        };
        // Always runs on the pool, even off the main thread, because upgradeHost probes
        // synchronously.
        getExecutor().execute(runnable);
    }

    /**
     * Host upgrade from the domain lists in Firebase Remote Config.
     */
    public void updateFromRemoteConfig(FirebaseRemoteConfig remoteConfig) {
        hostUpgrade(remoteConfig);
    }

    /**
     * 缓存配置中域名升级
     *
     * @param sldBrand  品牌域名
     * @param hostsUp   API域名
     */
    private void upgradeHost(String sldBrand, Map<String, HostInfo> hostsUp) {
        // 更新品牌域名
        if (StringUtils.isNotEmpty(sldBrand) && !sldBrand.equals(brandHost)) {
            // A new brand host is stored and reported before refreshBrandHost, which then only
            // re-runs the static-host check since brandHost is now set.
            LogHelper.i(TAG, "upgradeHost, success, new brand host:" + sldBrand);
            brandHost = sldBrand;
            hostDrSpStore.saveBrandHost(sldBrand);
            HostReporter.reportUpgradedHost(-1, sldBrand);
            refreshBrandHost();
        }
        // 更新API域名
        if (hostsUp != null && hostsUp.size() > 0) {
            LogHelper.i(TAG, "upgradeHost success, upgrade api hosts.");
            LogHelper.i(TAG, "upgradeHost, new api hosts:" + StringUtils.toSafeString(hostsUp));
            // The new list is persisted even in static mode, so init picks it up from storage on
            // the next start.
            hostDrSpStore.saveApiHosts(hostsUp.values());
            for (HostInfo host : hostsUp.values()) {
                HostReporter.reportUpgradedHost(host.getHostPriority(), host.getHost());
            }
            if (!useStaticHost) {
                // 更新可用域名
                String newAvailableHost = chooseAvailableHostSync(hostsUp);
                Map<String, HostInfo> hosts = apiHosts;
                hosts.clear();
                hosts.putAll(hostsUp);
                if (StringUtils.isNotEmpty(newAvailableHost) && !newAvailableHost.equals(availableHost)) {
                    availableHost = newAvailableHost;
                    notifyHostChanged();
                }
            }
        }
    }

    /**
     * 上报域名信息
     *
     * @param info
     */
    public void report(HostRequestResult info) {
        if (!initialized) {
            return;
        }
        // #1 记录API失败次数
        String sld = info.getIp();
        // Only the request's getIp() value is used as the host key; it must differ from getHost()
        // and be an apiHosts key, otherwise the report is dropped.
        LogHelper.w(TAG, "report sld:" + StringUtils.toSafeString(sld));
        // 判断是否静态域名
        if (useStaticHost) {
            // Static mode tracks no failures.
            LogHelper.d(TAG, "report use static host.");
            return;
        }
        // Only requests to a prefixed host whose domain is listed as an API host are tracked.
        if (sld == null || sld.equals(info.getHost())) return;
        // 只针对API域名操作
        Map<String, HostInfo> hosts = apiHosts;
        if (!hosts.containsKey(sld)) return;
        // 判定请求结果
        if (info.isSuccessful()) {
            LogHelper.i(TAG, "report, " + sld + " request success, reset faildTimes.");
            // A success clears the failure count of that host only.
            hosts.get(sld).resetFailedTimes();
        } else {
            // The return value becomes availableHost even when no switch happens, so a failure on
            // a non-current host can still overwrite availableHost.
            availableHost = switchHostIfNeed(sld);
        }
    }

    /**
     * 判断原可用主机是否继续使用，否则切换
     *
     * @param lastHost 上次的API域名
     * @return
     */
    private String switchHostIfNeed(String lastHost) {
        LogHelper.i(TAG, "switchHostIfNeed, failedHost:" + lastHost);
        Map<String, HostInfo> hosts = apiHosts;
        // Hosts missing from apiHosts fall through to return lastHost without any counting.
        HostInfo host = hosts.get(lastHost);
        if (host != null) {
            host.incrementFailedTimes();
            LogHelper.i(TAG, "switchHostIfNeed, failedTime:" + host.getFailedTimes());
            // #1 重试一次
            if (host.isAvailable()) {
                // The host is kept while HostInfo still reports it available after the increment,
                // so a failure count below its limit does not trigger a switch.
                return StringUtils.isNotEmpty(availableHost) ? availableHost : lastHost;
            }
            // #2 当前可用主机不是失败主机时继续使用
            if (StringUtils.isNotEmpty(availableHost) && !availableHost.equals(lastHost)) {
                LogHelper.i(TAG, "switchHostIfNeed, use current availableHost.");
                // A failure on a host that is not the current one never moves away from the
                // current host.
                return availableHost;
            }
            // #3 切换主机
            LogHelper.i(TAG, "switchHostIfNeed, switch next.");
            // Takes the first other available host in map iteration order, not by priority.
            for (final String prefix : hosts.keySet()) {
                HostInfo nextHost = hosts.get(prefix);
                if (!prefix.equals(lastHost) && nextHost != null && nextHost.isAvailable()) {
                    LogHelper.i(TAG, "switchHostIfNeed, switch next success, new host:" + nextHost.getHost());
                    // 提升新的API主机优先级
                    nextHost.setHostPriority(9); // 最高优先级
                    // 降低旧API主机优先级
                    host.setHostPriority(6);
                    // The new host at 9 and the failed one at 6 are persisted, so the next probe
                    // or init tries the new one first.
                    hostDrSpStore.saveApiHosts(hosts.values());

                    HostReporter.reportHostSwitch(prefix, lastHost, host.getFailedTimes());
                    availableHost = prefix;
                    notifyHostChanged();
                    return prefix;
                }
            }
        }
        LogHelper.w(TAG, "switchHostIfNeed, no available new host.");
        return lastHost;
    }

    private void retryRequestServerUpgrade(String host) {
        // Retries on the current host when the failed one is not current; otherwise every other
        // host that is available and allowed for upgrades gets its own request, since the loop
        // does not stop after the first.
        if (StringUtils.isNotEmpty(availableHost) && !availableHost.equals(host)) {
            LogHelper.i(TAG, "retryRequestServerUpgrade, switch and retry, availableHost:" + availableHost);
            requestServerUpgrade(availableHost);
        } else {
            for (final String prefix : apiHosts.keySet()) {
                HostInfo nextHost = apiHosts.get(prefix);
                if (!prefix.equals(host) && nextHost != null && nextHost.isAvailable() && nextHost.canUseHostUpgrae()) {
                    LogHelper.i(TAG, "retryRequestServerUpgrade, switch and retry, host:" + nextHost.getHost());
                    requestServerUpgrade(nextHost.getHost());
                }
            }
        }
    }

    /**
     * 通过指定Host请求域名升级
     *
     * @param host 请求使用的Host
     */
    private void requestServerUpgrade(final String host) {
        // Error marks the host as unusable for upgrades and triggers a retry; success marks it
        // usable and feeds the JSON into hostUpgrade.
        hostManager.requestUpgrade(host, new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                markUpgradeStatus(host, false);
                retryRequestServerUpgrade(host);
            }

            @Override
            public void callbackSuccess(JSONObject data) {
                markUpgradeStatus(host, true);
                hostUpgrade(data);
            }
        });
    }

    /**
     * 标记Host域名是否可用域名升级
     *
     * @param host
     * @param canUpgrade true表示可用域名升级
     */
    private void markUpgradeStatus(String host, boolean canUpgrade) {
        Map<String, HostInfo> hosts = apiHosts;
        // Same effect as a direct key lookup; only the entry whose key equals the host is marked.
        for (final String prefix : hosts.keySet()) {
            HostInfo hostInfo = hosts.get(prefix);
            if (host.equals(prefix) && hostInfo != null) {
                hostInfo.markHostUpgraeStatus(canUpgrade);
                break;
            }
        }
    }

    /**
     * 替换官网域名超链接
     *
     * @param linkUrl
     * @return
     */
    public String resolveUrl(String linkUrl) {
        if (!initialized || StringUtils.isEmpty(linkUrl)) {
            return linkUrl;
        }
        // #1 如果是品牌域名，检查sld是否对应
        Uri uri = Uri.parse(linkUrl);
        // URLs without a host (javascript:, about:blank, relative paths) are left as they are.
        if (uri.getHost() == null) {
            return linkUrl;
        }
        // HostParser reduces the link's host to its registrable domain, and the prefix is whatever
        // is left in front of it.
        String sld = HostParser.parseSld(uri.getHost());

        // 获取二级域名前缀用于渠道配置的匹配
        String prefix = uri.getHost().replace("." + sld, "");
        // 获取请求的path用于渠道配置的匹配
        String path = uri.getPath();
        // The prefix is mapped back to a function id so the same brand rules as getUrl apply to
        // the link.
        int functionId = hostManager.getFunctionId(prefix);
        // Links are rewritten only when the host has a prefix and its domain is not already the
        // brand host.
        if (hostManager.useBrandHost(functionId, path) && !sld.equals(uri.getHost()) && !sld.equals(brandHost)) {
            LogHelper.i(TAG, "replaceWebLink2BrandHost sld:" + sld + " brandSld:" + brandHost);
            // Replaces the first occurrence in the whole URL string; for host "m." + sld it
            // becomes "m." + brandHost.
            linkUrl = linkUrl.replaceFirst(sld, brandHost);
            LogHelper.i(TAG, "replaceWebLink2BrandHost replace url:" + linkUrl);
        }
        return linkUrl;
    }
}
