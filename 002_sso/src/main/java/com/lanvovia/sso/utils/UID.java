package com.lanvovia.sso.utils;

import java.util.Random;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UID {
	private static Logger log = LoggerFactory.getLogger(UID.class);
	
    /**
     * Uuid生成方法
     * 去掉UUID中的"-"并转成大写，首字符固定改为B；
     * len大于32时在前面补随机字符，补位的第一个字符取自ABCD中的某一个
     *
     * @param len
     * @return len小于1时返回null
     */
    public static String getUuid(int len) {
        if (len < 1) return null;
        String base = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuffer sb = new StringBuffer(len);
        UUID uuid = UUID.randomUUID();
        String s = uuid.toString();
        s = s.replaceAll("-", "").toUpperCase();
        // The stripped UUID is always 32 hex characters, so padding happens only when len exceeds
        // 32, and a smaller len still yields 32 characters. For example, len 35 adds 3 characters,
        // the first drawn from A to D.
        for (int i = 0; i < len - s.length(); i++) {
            if(i == 0){
                sb.append(base.charAt(new Random().nextInt(4)));
            }else{
                sb.append(base.charAt(new Random().nextInt(base.length())));
            }
        }
        // The B overwrites the first character instead of being added, so the length stays 32 plus
        // any padding.
        s = 'B'+s.substring(1,s.length());
        sb.append(s);
        return sb.toString();
    }

    /**
     * @param len
     * @param isAutoLogin 为"true"时生成免登录uuid
     * @param channel
     * @param loginType 免登录时"0"以HAU开头，"1"以FAU开头
     * @return len小于1时返回null
     */
    public static String getUuid(int len,String isAutoLogin,String channel,String loginType) {
    	
        if (len < 1) return null;
        
        String base = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuffer sb = new StringBuffer(len);
        UUID uuid = UUID.randomUUID();
        String s = uuid.toString();
        s = s.replaceAll("-", "").toUpperCase();
        
        for (int i = 0; i < len - s.length(); i++) {
            if(i == 0){
                sb.append(base.charAt(new Random().nextInt(4)));
            }else{
                sb.append(base.charAt(new Random().nextInt(base.length())));
            }
        }
        // The prefix replaces the first three characters, keeping the length, and the prefixed UUID
        // goes before any padding so that the token begins with it. Any loginType other than "0" or
        // "1" leaves the UUID unchanged.
        if("true".equals(isAutoLogin)){
            if("0".equals(loginType)){
                s = "HAU"+s.substring(3,s.length());
            }else if("1".equals(loginType)){
                s = "FAU"+s.substring(3,s.length());
            }
        }else{
        	//非免登录的uuid有可能恰好以HAU或者FAU开头，这里把首字符改成B
        	if(s.indexOf("HAU")==0 ||s.indexOf("FAU")==0){
                s = 'B'+s.substring(1,s.length());
        	}
            
        }
        
        sb.insert(s.startsWith("HAU") || s.startsWith("FAU") ? 0 : sb.length(), s);
        return sb.toString();
    }
    public static void main(String[] args) {
		System.out.println(UID.getUuid(32,"",""	,""));
		System.out.println(UID.getUuid(32,"true","","0"));
	}
}
