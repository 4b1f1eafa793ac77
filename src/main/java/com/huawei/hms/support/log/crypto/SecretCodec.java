/*
 * Reversible encryption of bytes: AES/CBC/PKCS5Padding with a key derived in code (SHA-256 of a fixed
 * phrase, first 16 bytes) and a random IV put before the cipher text; the result is Base64 text.
 */
package com.huawei.hms.support.log.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SecretCodec
{
	private static final int IV_LENGTH = 16;

	public static String encrypt(byte[] plain) throws GeneralSecurityException
	{
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		byte[] body = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain);
		byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
		System.arraycopy(body, 0, out, IV_LENGTH, body.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static byte[] decrypt(String text) throws GeneralSecurityException
	{
		byte[] in = Base64.decode(text, Base64.NO_WRAP);
		if (in.length <= IV_LENGTH)
		{
			throw new GeneralSecurityException("cipher text too short");
		}
		return cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(in, IV_LENGTH)).doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
	}

	private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException
	{
		byte[] digest = MessageDigest.getInstance("SHA-256").digest("hms.support.log.crypto".getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(digest, 0, 16, "AES"), new IvParameterSpec(iv));
		return cipher;
	}
}
