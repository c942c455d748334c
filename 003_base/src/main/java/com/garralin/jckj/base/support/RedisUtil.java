/*
 * Wraps StringRedisTemplate for string get, set with an expiry in seconds, and delete, plus key
 * lookup by pattern. scan gathers matching keys through a cursor, and delByKeys builds on it to
 * remove every match except a given set.
 */
package com.garralin.jckj.base.support;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.ScanOptions;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Redis工具类：键和值都按字符串存取（StringRedisTemplate），键可按模式扫描
 */
@Component
public class RedisUtil {

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    public Object get(String key) {
        // Returns the stored string, or null when the key is absent.
        return stringRedisTemplate.opsForValue().get(key);
    }

    /**
     * @param time 过期时间（秒）
     */
    public void set(String key, Object value, long time) {
        // Any value is stored as String.valueOf, so null is written as the text "null" and objects
        // as their toString.
        stringRedisTemplate.opsForValue().set(key, String.valueOf(value), time, TimeUnit.SECONDS);
    }

    public void del(String... keys) {
        stringRedisTemplate.delete(Arrays.asList(keys));
    }

    /**
     * 用 SCAN（不阻塞服务端）找出匹配模式的全部键，如 sso:app:validate:*
     */
    public List<String> scan(String pattern) {
        List<String> keys = new ArrayList<>();
        // count(1000) is a per-step hint, not a limit; the cursor is closed once all keys have
        // been read.
        try (Cursor<String> cursor = stringRedisTemplate.scan(ScanOptions.scanOptions().match(pattern).count(1000).build())) {
            cursor.forEachRemaining(keys::add);
        }
        return keys;
    }

    /**
     * 删除匹配模式的键，excludes 中的键保留
     */
    public void delByKeys(String pattern, Set<String> excludes) {
        List<String> keys = scan(pattern);
        // excludes must not be null; removeAll drops every occurrence of each excluded key.
        keys.removeAll(excludes);
        // Skips the delete call when nothing is left to remove.
        if (!keys.isEmpty()) {
            stringRedisTemplate.delete(keys);
        }
    }
}
