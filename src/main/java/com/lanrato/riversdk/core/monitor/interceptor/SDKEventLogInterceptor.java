/*
 * Rewrites each per-platform log of an event before sending, choosing one of three paths per log.
 * When both the skip-common and player flags are set, AppsFlyer logs get user params merged in and
 * are reduced to one key holding a JSON string. Other AppsFlyer logs get public params merged with
 * the map under their key, also stored as a JSON string. All remaining platforms get public params
 * with their own data laid over them; intercept logs the raw data first, edits logs in place and
 * returns false every time.
 */
package com.lanrato.riversdk.core.monitor.interceptor;

import com.lanrato.riversdk.analytics.AnalyticsEventLog;
import com.lanrato.riversdk.analytics.AnalyticsTargetMatcher;
import com.lanrato.riversdk.analytics.EventFlags;
import com.lanrato.riversdk.analytics.EventLogInterceptor;
import com.lanrato.riversdk.analytics.SingleAnalyticsLog;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtil;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * 1.通过flag判断,拼装appsflyer通用属性和sdk层传进来对应属性
 *
 * 事件追踪时，因为不同渠道的要求不通,需要对公参做对应的封装和拼装
 * appsflyer要求字段类型必须是String类型,后台数据库只接收Map中的第一个Object对象
 */
public class SDKEventLogInterceptor implements EventLogInterceptor {

	/**
	 *AppsFlyer是给后台数据接收用的，后台数据库只接收Map中的第一个Object对象
	 * appsflyer要求参数为String类型，需要在这儿进行处理，放进公共参数后，再把所有参数转成json
	 */
	private void addAppsFlyerCommonProperties(SingleAnalyticsLog log, int flag) {
		// Acts only on data with at most one key whose value is a Map, e.g. {"buy": {"price": 1}}
		// becomes {"buy": "<JSON of public params plus price>"}, event values winning over public
		// ones of the same name; a skip-common flag, empty data or a non-Map value leaves the log
		// unchanged.
		try {
			if (EventFlags.isSkipCommon(flag)) {
				return;
			}

			Map<String, Object> data = log.getData();
			int dataSize = data.size();
			if (dataSize > 1) {
				LogHelper.e("RiverDataMonitor", "后台数据库接收appsflyer数据时，只接收map中第一条数据，请检查你的参数上报");
				return;
			}

			Iterator<String> iterator = data.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				Object o = data.get(key);
				if (!(o instanceof Map)) {
					continue;
				}

				Map<String, Object> commonParams = TrackEventUtil.getPublicParams();
				commonParams.putAll((Map<String, Object>) o);

				data.clear();
				String commonParamsStr = GsonUtil.getInstance().toJson(commonParams);
				data.put(key, commonParamsStr);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 给用户设置的属性，如果是AppsFlyer，合并用户属性后转成json放回唯一的key下
	 */
	private void eventAppendPlayerProperties(SingleAnalyticsLog log, int flag) {
		try {

			// Non-AppsFlyer logs are left untouched on this path, so under the player flag the
			// other platforms get no public params at all.
			if (!AnalyticsTargetMatcher.matches(AnalyticsProvider.APPSFLYER, log)) {
				return;
			}

			Map<String, Object> data = log.getData();
			int dataSize = data.size();
			// appsflyer只上报map中的第一个key对应的属性
			if (dataSize == 1) {
				for (String key : data.keySet()) {
					// The whole map, user params included, is serialized and then replaces
					// everything under the single key, e.g. {"lvl": 5} turns into {"lvl": "<JSON
					// of lvl plus user params>"}.
					TrackEventUtil.addUserParams(data);
					String userInfo = GsonUtil.getInstance().toJson(data);
					data.clear();
					data.put(key, userInfo);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean intercept(AnalyticsEventLog eventLog) {
		printEventInfo(eventLog);
		for (SingleAnalyticsLog log : eventLog.getLogs()) {
			//特殊情况下只需要给单一平台上报属性信息
			if (EventFlags.isSkipCommon(eventLog.getFlag()) && EventFlags.isPlayerFlag(eventLog.getFlag())) {
				eventAppendPlayerProperties(log, eventLog.getFlag());
				continue;
			}
			//如果是appsflyer统计平台需要重组公参参数
			if (AnalyticsTargetMatcher.matches(AnalyticsProvider.APPSFLYER, log)) {
				addAppsFlyerCommonProperties(log, eventLog.getFlag());
				continue;
			}
			//其他平台挨个添加公参和动态公参属性
			Map<String, Object> publicProps = TrackEventUtil.getPublicParams();
			// Event data is added after the public params, so an event value overrides a public
			// param with the same name.
			publicProps.putAll(log.getData());
			log.setData(publicProps);
		}
		return false;
	}

	private void printEventInfo(AnalyticsEventLog eventLog) {
		List<SingleAnalyticsLog> logs = eventLog.getLogs();
		for (SingleAnalyticsLog log : logs) {
			LogHelper.i("SDKEventInterceptor", "analyticsTarget=" + log.getAnalyticsTarget().getName()
												   + ", flag=" + eventLog.getFlag()
												   + ", eventName=" + eventLog.getEventName()
												   + ", raw data=" + log.getData().toString()
			);
		}
	}
}
