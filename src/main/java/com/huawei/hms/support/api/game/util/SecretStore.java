/*
 * Saves strings encrypted in the "hms.game.login.info" preferences and reads them back decrypted.
 * putSecretString encodes the value as UTF-8, encrypts it with SecretCodec and stores it under the
 * key; getSecretString reverses this. Both methods log errors and swallow them.
 */
package com.huawei.hms.support.api.game.util;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.support.log.HmsLogger;
import com.huawei.hms.support.log.crypto.SecretCodec;

public class SecretStore
{

	private static SecretStore instance = new SecretStore();

	public static SecretStore getInstance()
	{
		return instance;
	}

	public void putSecretString(Context context, String key, String value)
	{
		try
		{
			// A null value throws here; the error is only logged and nothing is stored.
			byte[] bytes = value.getBytes("UTF-8");
			String encryptedText = SecretCodec.encrypt(bytes);
			SecretPreferences sp = new SecretPreferences(context, "hms.game.login.info");
			sp.put(key, encryptedText);
		}
		catch (Exception ex)
		{
			HmsLogger.warn("HuaweiGameApiImpl", "putSecretString error:" + ex.toString());
		}
	}

	public String getSecretString(Context context, String key)
	{
		String value = null;
		try
		{
			SecretPreferences sp = new SecretPreferences(context, "hms.game.login.info");
			value = sp.get(key);
			// A null or empty stored value is returned unchanged, without decryption.
			if (TextUtils.isEmpty(value)){
				return value;
			}else{
				byte[] bytes = SecretCodec.decrypt(value);
				return new String(bytes, "UTF-8");
			}
		}
		catch (Exception ex)
		{
			// After a failed decryption, value still holds the stored encrypted text, and that
			// text is returned.
			HmsLogger.warn("HuaweiGameApiImpl", "getSecretString error:" + ex.toString());
		}
		return value;
	}
}
