/*
 * Decides whether an event is dropped: true for a missing event type, and for a type in the
 * configured set whose properties are empty or whose first key is empty or maps to null.
 */
package com.lanrato.riversdk.core.monitor.interceptor;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.util.Map;
import java.util.Set;

public class SDKInvalidEventInterceptor implements EventInterceptor {
	private Set<String> sdkEventTypes = null;

	public SDKInvalidEventInterceptor(Set<String> sdkEventTypeSet) {
		sdkEventTypes = sdkEventTypeSet;
	}

	@Override
	public boolean intercept(String eventType, Map<String, Object> eventProperties) {
		//事件类型为空的事件，直接拦截
		if (StringUtils.isEmpty(eventType)) {
			return true;
		}
		//只拦截sdk事件类型为空或者值为null的参数
		if (sdkEventTypes != null && sdkEventTypes.contains(eventType)) {
			if (eventProperties == null || eventProperties.isEmpty()) {
				return true;
			}

			// Only the first entry in the map's iteration order is checked; later entries may be
			// empty or null and still pass.
			String key = eventProperties.keySet().iterator().next();
			Object value = eventProperties.get(key);
			return StringUtils.isEmpty(key) || value == null;
		}
		return false;
	}
}
