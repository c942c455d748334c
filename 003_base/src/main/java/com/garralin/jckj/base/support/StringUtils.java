/*
 * Extends commons-lang3 StringUtils with a null test and a hutool-backed formatter using '{}'
 * placeholders.
 */
package com.garralin.jckj.base.support;

import cn.hutool.core.util.StrUtil;

/**
 * 字符串工具类
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {

    public static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * 格式化文本，{} 表示占位符，如 format("a{}c", "b") 得到 abc
     */
    public static String format(String template, Object... params) {
        return StrUtil.format(template, params);
    }
}
