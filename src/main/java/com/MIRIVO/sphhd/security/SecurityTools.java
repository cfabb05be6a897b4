/*
 * Hashes UTF-8 text with MD5 and returns the digest as lowercase hex, or "" if hashing fails.
 */
package com.MIRIVO.sphhd.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 签名工具
 */
public class SecurityTools {

	/** 字符串的MD5（32位小写十六进制） */
	public static String EncoderByMd5(String str) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking maps each byte to 0 through 255, so -1 prints as ff and 5 as 05, giving
				// 32 characters in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}
}
