/*
 * One named private SharedPreferences file of strings; get returns null for a missing key.
 */
package com.huawei.hms.support.api.game.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SecretPreferences
{
	private final SharedPreferences preferences;

	public SecretPreferences(Context context, String name)
	{
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void put(String key, String value)
	{
		preferences.edit().putString(key, value).apply();
	}

	public String get(String key)
	{
		return preferences.getString(key, null);
	}
}
