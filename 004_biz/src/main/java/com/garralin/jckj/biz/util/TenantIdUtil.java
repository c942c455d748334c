/*
 * Generates random UUID strings without hyphens, plus a variant that always starts with a letter.
 */
package com.garralin.jckj.biz.util;

import cn.hutool.core.util.IdUtil;

/**
 * 租户ID生成
 */
public class TenantIdUtil {

    /**
     * 随机生成ID
     */
    public static String simpleUUID(){
        return IdUtil.simpleUUID();
    }

    /**
     * 随机生成以字母开头ID
     */
    public static synchronized String simpleTenantUUID(){
        String id = null;
        boolean flag = true;
        while(flag){
            id = simpleUUID();
            // The first hex character is a digit 10 times in 16, so a letter-first id takes about
            // 2.7 attempts on average.
            flag = Character.isDigit(id.charAt(0));
        }
        return id;
    }
}
