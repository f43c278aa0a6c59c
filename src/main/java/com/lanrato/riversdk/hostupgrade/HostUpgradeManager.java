/*
 * Dispatches an upgrade request to a registered HostUpgradeService chosen by the exact runtime
 * class of the upgrade payload. Services are registered once in a static block, each keyed by the
 * first type argument of its generic superclass, so a subclass of a registered payload type finds
 * no service. An unknown class or an inactive service yields null.
 */
package com.lanrato.riversdk.hostupgrade;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;
import com.lanrato.riversdk.upgrade.FirebaseRCUpgradeService;
import com.lanrato.riversdk.upgrade.HostInfoUpgradeService;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HostUpgradeManager implements HostUpgradeService<Object> {

    private static final String TAG = "HostUpgradeServiceManag";
    private static final Map<Class, HostUpgradeService> SERVICES = new HashMap<>(4);

    static {
        HostUpgradeService hostInfoUpgradeService = new HostInfoUpgradeService();
        SERVICES.put(getGenericClass(hostInfoUpgradeService), hostInfoUpgradeService);

        SERVICES.put(getGenericClass(new FirebaseRCUpgradeService()), new FirebaseRCUpgradeService());
    }

    private static <T> Class<T> getGenericClass(T service) {
        // Requires the service class to extend a parameterized class directly; otherwise this cast
        // throws while the static block runs.
        ParameterizedType type = (ParameterizedType) service.getClass().getGenericSuperclass();
        Type[] typeArguments = type.getActualTypeArguments();
        return (Class<T>) typeArguments[0];
    }

    @Override
    public List<HostInfo> upgrade(Object o, String secretKey) {
        // o must not be null, since its class is read both for logging and for the map lookup.
        LogHelper.i(TAG, "upgrade, upgrade Info class:" + o.getClass());
        HostUpgradeService upgradeService = SERVICES.get(o.getClass());
        if (upgradeService != null && upgradeService.isActivated()) {
            LogHelper.i(TAG, "upgrade, upgrade service:" + upgradeService.getName());
            return upgradeService.upgrade(o, secretKey);
        }
        return null;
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
