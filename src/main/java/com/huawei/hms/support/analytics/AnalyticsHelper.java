/*
 * Lazily created singleton that gates analytics sending and sends map-based events. reportEvent
 * turns the map into a JSON object string and sends it only on a China ROM and only when the
 * string is non-empty. The other reporters use isNonChinaRom as the same gate.
 */
package com.huawei.hms.support.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.hianalytics.android.v1.HiAnalytics;
import com.huawei.hms.support.log.HmsLogger;
import com.huawei.hms.util.SystemUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsHelper
{
	private static final Object LOCK = new Object();
	private static AnalyticsHelper instance;

	public static AnalyticsHelper getInstance(){
	// Creates the instance under LOCK, so concurrent first calls share one object.
	synchronized (LOCK){
		if(instance==null){
			instance=new AnalyticsHelper();
		}
		return instance;
		}
	}

	public void reportEvent(Context ctx, String eventId, Map<String, String> eventData){
		if(!isNonChinaRom()){
			String data=toJson(eventData);
			if(!TextUtils.isEmpty(data)){
				HiAnalytics.onEvent(ctx, eventId, data);
			}
		}
	}
	private String toJson(Map<String, String> eventData){
		// A null map yields null, which reportEvent treats as empty and does not send; an empty
		// map still gives "{}" and is sent.
		if(eventData==null){
			return null;
		}
		JSONObject jo=new JSONObject();
		try{
		for (Map.Entry<String, String> entry :eventData.entrySet()) {
			jo.put(entry.getKey(), entry.getValue());
		}
		}catch(JSONException ex){
			HmsLogger.warn("HiAnalyticsUtil","AnalyticsHelper create json exception" +ex.getMessage());
		}
		return jo.toString();
	}

	public boolean isNonChinaRom(){
		boolean isNotChinaRom = false;
		// Queried on every report, so the info line is logged each time on a non-China ROM.
		if (!SystemUtil.isChinaRom()) {
			HmsLogger.info("HiAnalyticsUtil", "not ChinaROM ");
			isNotChinaRom = true;
		}
		return isNotChinaRom;
	}

}
