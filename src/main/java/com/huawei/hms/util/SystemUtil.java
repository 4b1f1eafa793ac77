/*
 * System facts for the HMS SDK: a China ROM is one whose product region property is CN; the app version is
 * the package's versionName ("" if it cannot be read).
 */
package com.huawei.hms.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemProperties;

public final class SystemUtil
{
	public static boolean isChinaRom()
	{
		return "CN".equalsIgnoreCase(SystemProperties.get("ro.product.locale.region", ""));
	}

	public static String getAppVersion(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException ex)
		{
			return "";
		}
	}
}
