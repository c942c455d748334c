package com.garralin.jckj.base.support.other;

import cn.hutool.core.map.MapUtil;

import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class RequestFormatUtil {

    /**
     * Copying into a TreeMap sorts the keys, so insertion order does not matter: {b=2, a=1}
     * becomes "a=1&b=2".
     */
    public static String getRequestHeaderMap(final Map<String, String> headers) {
        SortedMap<String, String> map = new TreeMap<>(headers);
        return MapUtil.join(map, "&", "=");
    }

    /**
     * Builds the canonical query string for signing. A null map gives "". Null values and null
     * first list elements become empty strings, so the key still appears. For example, {b=2, a=[x,
     * y], c=null} gives "a=x&b=2&c=".
     */
    public static String generateQueryString(final Map<String, Object> parameters) {
        if (parameters == null) {
            return "";
        }
        SortedMap<String, String> resultMap = new TreeMap<>();
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof List) {
                // 多值参数只取第一个值
                List paramValues = (List) value;
                resultMap.put(key, paramValues.get(0) == null ? "" : paramValues.get(0).toString());
            } else {
                resultMap.put(key, value == null ? "" : value.toString());
            }
        }
        return MapUtil.join(resultMap, "&", "=");
    }
}
