/*
 * Sends payment analytics events unless AnalyticsHelper reports a non-China ROM. The message has
 * the same pipe-separated layout as GameEventReporter, but the player-id field is empty.
 */
package com.huawei.hms.support.api.pay.analytics;

import android.content.Context;

import com.hianalytics.android.v1.HiAnalytics;
import com.huawei.hms.support.analytics.AnalyticsHelper;
import com.huawei.hms.util.SystemUtil;

public class PayEventReporter
{
	private static PayEventReporter instance =new PayEventReporter();

	public static PayEventReporter getInstance(){
		return instance;
	}

	public void reportEvent(Context context, String eventId, String eventData)
	{
		if (!AnalyticsHelper.getInstance().isNonChinaRom()){
			HiAnalytics.onEvent(context, eventId, this.getEventMsg(context, eventData));
		}
	}

	private String getEventMsg(Context context, String eventParam)
	{
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("01");
		strBuilder.append("|");
		// The empty field keeps the positions aligned, e.g. "01||pkg|version|code|data".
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
