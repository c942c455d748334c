/*
 * Exercises RedisUtil against the configured Redis under keys prefixed test:redisutil:. Each key
 * is set with a TTL of 60, so leftovers expire if the test stops midway. The final scans show that
 * no test key is left.
 */
package com.garralin.jckj.rest;

import static org.assertj.core.api.Assertions.assertThat;

import com.garralin.jckj.base.support.RedisUtil;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * RedisUtil against the real Redis: values with a TTL, pattern scan, pattern delete with exclusions, delete.
 */
@SpringBootTest(classes = NsJckjApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RedisUtilTest {

    @Autowired
    private RedisUtil redisUtil;

    @Test
    void scansAndDeletesByPattern() {
        redisUtil.set("test:redisutil:a:1", "x", 60L);
        redisUtil.set("test:redisutil:a:2", 1, 60L);
        redisUtil.set("test:redisutil:b", "y", 60L);
        // The integer 1 is read back as the string "1".
        assertThat(redisUtil.get("test:redisutil:a:2")).isEqualTo("1");
        assertThat(redisUtil.scan("test:redisutil:a:*")).containsExactlyInAnyOrder("test:redisutil:a:1", "test:redisutil:a:2");

        // Deletes every key matching the pattern except those in the exclusion set. a:2 survives,
        // and b is kept because it lies outside the pattern.
        redisUtil.delByKeys("test:redisutil:a:*", Collections.singleton("test:redisutil:a:2"));
        assertThat(redisUtil.scan("test:redisutil:*")).containsExactlyInAnyOrder("test:redisutil:a:2", "test:redisutil:b");

        redisUtil.del("test:redisutil:a:2", "test:redisutil:b");
        assertThat(redisUtil.scan("test:redisutil:*")).isEmpty();
        assertThat(redisUtil.get("test:redisutil:b")).isNull();
    }
}
