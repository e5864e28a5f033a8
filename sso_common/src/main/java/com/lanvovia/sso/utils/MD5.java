/*
 * Gives the MD5 digest of a string's UTF-8 bytes as lowercase hex.
 */
package com.lanvovia.sso.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5签名
 */
public class MD5 {

	/**
	 * 字符串UTF-8字节的MD5，32位小写十六进制
	 */
	public String getMD5ofStr(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// For a byte, %02x prints two digits of its unsigned value, for example -1 as
				// "ff", so the result is always 32 characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
