/*
 * Parses text made of "key:value" lines into a map; main only demonstrates splitting a
 * pipe-separated string.
 */
package com.lanvovia.sso.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

public class SsoParser {

	/**
	 * 解析字符串为Map
	 */
	public static Map<String, Object> parserStringToMap(String string) {
		Map<String, Object> map = null;
		// A null input returns null, while an empty string returns an empty map.
		if (string != null) {
			map = new HashMap<String, Object>();
			try {
				BufferedReader br = new BufferedReader(new StringReader(string));
				String s = null;
				while((s = br.readLine()) != null) {
					// Splits on the first colon only, so "a:b:c" gives key "a" and value "b:c";
					// lines without a colon are skipped.
					int i = s.indexOf(":");
					if (i > -1) {
						String key = s.substring(0, i);
						String value = s.substring(i + 1);
						// Keys are stored untrimmed but blank ones are dropped; a repeated key
						// keeps its last value.
						if (key != null && !"".equals(key.trim())) {
							map.put(key, value);
						}
					}
				}
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
	
	public static void main(String[] args) {
		
		String a = "a|b|c";
		
		// Prints "a", "b" and "c" on separate lines.
		String[] as = a.split("\\|");
		
		for (int i = 0; i < as.length; i++) {
			System.out.println(as[i]);
		}
		
	}
	
}
