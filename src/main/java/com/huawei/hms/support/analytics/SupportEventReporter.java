/*
 * Sends general support analytics events, gated by AnalyticsHelper.isNonChinaRom. The
 * pipe-separated message layout matches PayEventReporter, with an empty player-id field.
 */
package com.huawei.hms.support.analytics;

import android.content.Context;

import com.hianalytics.android.v1.HiAnalytics;
import com.huawei.hms.util.SystemUtil;

public class SupportEventReporter
{
	private static SupportEventReporter instance = new SupportEventReporter();

	public static SupportEventReporter getInstance(){
		return instance;
	}

	public void reportEvent(Context context, String eventId, String eventData)
	{
		if (!AnalyticsHelper.getInstance().isNonChinaRom()){
			HiAnalytics.onEvent(context, eventId, getEventMsg(context, eventData));
		}
	}
	private String getEventMsg(Context context, String eventParam)
	{
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("01");
		strBuilder.append("|");
		// Leaves the second field empty so the fields keep the same positions as the game
		// reporter's.
		strBuilder.append("");
		strBuilder.append("|");
		strBuilder.append(context.getPackageName());
		strBuilder.append("|");
		strBuilder.append(SystemUtil.getAppVersion(context));
		strBuilder.append("|");
		strBuilder.append("20503305");
		strBuilder.append("|");
		strBuilder.append(eventParam);
		return strBuilder.toString();
	}
}
