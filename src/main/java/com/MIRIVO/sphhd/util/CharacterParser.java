/*
 * Turns Chinese text into pinyin initials by GB2312 code. The constructor encodes each boundary
 * character of FIRST_CHARS once into codes. getSelling encodes each input character, finds the
 * highest boundary not above it and takes the matching letter from LETTERS.
 */
package com.MIRIVO.sphhd.util;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音（首字母）：一级汉字在GB2312中按拼音排列，
 * 每个声母的第一个字标出一段编码范围。
 */
public class CharacterParser {
	/** 每段的第一个字，与LETTERS一一对应，最后一个字“座”是一级汉字的末尾 */
	private static final String FIRST_CHARS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝座";
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
	private static CharacterParser characterParser;
	private int[] codes;

	public static CharacterParser getInstance() {
		if (characterParser == null) {
			characterParser = new CharacterParser();
		}
		return characterParser;
	}

	private CharacterParser() {
		codes = new int[FIRST_CHARS.length()];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = getGbCode(FIRST_CHARS.charAt(i));
		}
	}

	/** GB2312编码，不是汉字时返回-1 */
	private int getGbCode(char ch) {
		try {
			byte[] bytes = String.valueOf(ch).getBytes("GB2312");
			if (bytes.length < 2) {
				return -1;
			}
			return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
		} catch (UnsupportedEncodingException e) {
			return -1;
		}
	}

	/**
	 * 把一个词转成拼音首字母，如“爱马仕”得到“ams”；不能转换的字符原样保留
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; chs != null && i < chs.length(); i++) {
			char ch = chs.charAt(i);
			// ASCII is never looked up, so "A1" comes back unchanged.
			int code = ch < 128 ? -1 : getGbCode(ch);
			char letter = ch;
			if (code >= codes[0] && code <= codes[codes.length - 1]) {
				// The search starts below the end marker, so a character equal to the last code
				// still maps to z.
				for (int j = codes.length - 2; j >= 0; j--) {
					if (code >= codes[j]) {
						letter = LETTERS.charAt(j);
						break;
					}
				}
			}
			buffer.append(letter);
		}
		return buffer.toString();
	}
}
