/*
 * Saves, checks, reads and deletes Redis values through an injected RedisTemplate, building each
 * key from the class's simple name plus the caller's key. The get method converts whatever save
 * stored back into the requested type.
 */
package com.garralin.jckj.component;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.BooleanUtil;

import java.time.Duration;

import javax.annotation.Resource;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class CacheHandler {
    @Resource
    RedisTemplate redisTemplate;

    /**
     * For example, User.class with key "42" gives "sso:User:42". Classes with the same simple name
     * in different packages therefore share keys.
     */
    private <T> String redisKey(Class<T> clazz, String key) {
        return String.join(":", "sso", clazz.getSimpleName(), key);
    }

    public <T> void save(Class<T> clazz, Object object, String objectKey, Duration duration) {
        // A null duration stores the value with no expiry.
        if(duration == null) redisTemplate.opsForValue().set(redisKey(clazz, objectKey), object);
        else redisTemplate.opsForValue().set(redisKey(clazz, objectKey), object, duration);
    }

    public <T> boolean exist(Class<T> clazz, String objectKey) {
        // BooleanUtil.isTrue turns a null result from hasKey into false.
        return BooleanUtil.isTrue(redisTemplate.hasKey(redisKey(clazz, objectKey)));
    }

    public <T> T get(Class<T> clazz, String objectKey) {
        return BeanUtil.toBean(redisTemplate.opsForValue().get(redisKey(clazz, objectKey)), clazz);
    }

    public <T> void delete(Class<T> clazz, String objectKey){
        redisTemplate.delete(redisKey(clazz, objectKey));
    }
}
