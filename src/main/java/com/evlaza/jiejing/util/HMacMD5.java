/*
 * Computes the HMAC-MD5 of data under key, with both strings encoded as UTF-8, and returns the raw
 * 16-byte digest.
 */
package com.evlaza.jiejing.util;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-MD5签名
 */
public class HMacMD5 {

	public static byte[] getHmacMd5Byte(String key, String data) throws Exception {
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec(key.getBytes(Charset.forName("UTF-8")), "HmacMD5"));
		return mac.doFinal(data.getBytes(Charset.forName("UTF-8")));
	}
}
