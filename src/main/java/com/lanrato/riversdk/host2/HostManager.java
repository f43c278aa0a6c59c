package com.lanrato.riversdk.host2;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 域名配置接口
 */
public interface HostManager {

    /**
     * 进行域名初始化
     *
     * @param hosts
     * @param staticHosts
     */
    void initHosts(Map<String, HostInfo> hosts, Set<String> staticHosts);

    /**
     * 默认二级域名
     *
     * @return
     */
    String getDefaultSld();

    /**
     * 默认顶级域名
     *
     * @return
     */
    String getDefaultTld();

    /**
     * 默认主机
     *
     * @return
     */
    String getDefaultHost();

    /**
     * 根据function的Id判定是否使用官网域名
     *
     * @param functionId
     * @param params
     * @return
     */
    boolean useBrandHost(int functionId, String params);

    /**
     * 根据游戏请求的function的Id获取不同的前缀
     *
     * @param functionId
     * @return
     */
    String getDomainPrefix(int functionId);

    /**
     * 获取请求升级的参数
     *
     * @return
     */
    String getUpgradeParam();

    /**
     * Requests host upgrade data through the given sld; the result goes to callback.
     */
    void requestUpgrade(String sld, final ResultCallback<JSONObject> callback);

    /**
     * Prefixes combined with the available API host to build domains.
     */
    List<String> getApiPrefixes();

    /**
     * Prefixes combined with the available host to build brand-prefixed domains.
     */
    List<String> getBrandPrefixes();

    /**
     * SDK type this host set belongs to, e.g. "global".
     */
    String getSdkType();

    /**
     * 根据域名前缀获取function的Id
     *
     * @param key
     * @return
     */
    int getFunctionId(String key);
}
