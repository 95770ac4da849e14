/*
 * Decodes Base64 text into bytes with Android's default flags; malformed input throws
 * IllegalArgumentException.
 */
package com.telverel.util;

import android.util.Base64;

/**
 * Base64 decoding of key text.
 */
public class HBase64
{
	public static byte[] decode(String str)
	{
		return Base64.decode(str, Base64.DEFAULT);
	}
}
