/*
 * Spring Session setup that leaves Redis server configuration alone when a property switches it
 * on.
 */
package com.garralin.jckj.base.config;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.session.data.redis.config.ConfigureRedisAction;

/**
 * Any other value, or a missing property, skips this class and keeps the default behaviour.
 */
@ConditionalOnProperty(value = "spring.redis.disableConfig", havingValue = "true")
@Configuration
public class HttpSessionConfig {
    /**
     * 不对 Redis 执行自动配置命令
     */
    @Bean
    public static ConfigureRedisAction configureRedisAction() {
        // With the no-op action, Spring Session leaves keyspace notifications for the Redis server
        // to configure itself.
        return ConfigureRedisAction.NO_OP;
    }

}
