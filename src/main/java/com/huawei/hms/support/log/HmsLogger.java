/*
 * HMS SDK log: writes to android.util.Log.
 */
package com.huawei.hms.support.log;

import android.util.Log;

/**
 * Static pass-throughs to android.util.Log at info, warn and error levels, with error also taking
 * a throwable to log.
 */
public final class HmsLogger
{
	public static void info(String tag, String msg)
	{
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg)
	{
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg, Throwable t)
	{
		Log.e(tag, msg, t);
	}
}
