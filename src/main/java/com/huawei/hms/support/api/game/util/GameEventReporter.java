/*
 * Sends game analytics events as one pipe-separated message and keeps a per-session id.
 * reportEvent sends nothing when AnalyticsHelper reports a non-China ROM. getEventMsg joins a
 * fixed "01" prefix, the player id read through SecretStore, the package name, the app version, a
 * fixed code and the caller's data.
 */
package com.huawei.hms.support.api.game.util;

import android.content.Context;

import com.hianalytics.android.v1.HiAnalytics;
import com.huawei.hms.support.analytics.AnalyticsHelper;
import com.huawei.hms.util.SystemUtil;

import java.util.UUID;

public class GameEventReporter
{
	private static GameEventReporter instance =new GameEventReporter();
	/**
	 * Empty until newSession is called; getSessionId returns whatever it holds.
	 */
	private String sessionId = "";
	public static GameEventReporter getInstance(){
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
		strBuilder.append(SecretStore.getInstance().getSecretString(context, "hms.game.sp.playerId"));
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

	public String getSessionId(boolean withTimestamp)
	{
		String str = sessionId;
		if (withTimestamp)
		{
			// Appends the current epoch milliseconds, e.g. "abc" becomes "abc|" followed by the
			// millisecond count.
			str = str + "|" + System.currentTimeMillis();
		}
		return str;
	}

	public void newSession()
	{
		// Gives a 32-character hex id, because the dashes are removed from the UUID text.
		sessionId = UUID.randomUUID().toString().replaceAll("-", "");
	}
}
