/*
 * Runs Flyway migrations from /db/migration against the application's DataSource when Spring calls
 * the jckjMigrate bean method. If the first migration fails, the history table is repaired and
 * migration is retried once. A second failure is logged and rethrown.
 */
package com.garralin.jckj.api.config;

import javax.sql.DataSource;

import org.flywaydb.core.Flyway;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Runs only when spring.flyway.enabled is set true, as does ExJckjFlywayConfig for /db/exmigration.
 */
@Configuration
@EnableTransactionManagement
@Order(value = 2)
@ConditionalOnProperty(prefix = "spring.flyway", name = "enabled")
public class JckjFlywayConfig {
    private final static String BASE_SQL_LOCATION = "/db/migration";
    private final static String ENCODING = "UTF-8";

    private static final Logger log = LoggerFactory.getLogger(JckjFlywayConfig.class);

    @Autowired
    protected ApplicationContext applicationContext;

    @Bean
    public void jckjMigrate() {

        // The DataSource is looked up at call time, so exactly one DataSource bean (or a primary
        // one) must exist, or getBean fails.
        DataSource dataSource = applicationContext.getBean(DataSource.class);
        // baselineOnMigrate lets migration start on a schema that has tables but no history.
        // Applied scripts are recorded in t_flyway_history rather than Flyway's default table.
        // cleanDisabled stops clean from dropping schema objects.
        Flyway flyway = Flyway.configure().dataSource(dataSource)
                .locations(BASE_SQL_LOCATION)
                .encoding(ENCODING).baselineOnMigrate(true).table("t_flyway_history").cleanDisabled(true).load();
        try {
            flyway.migrate();
        } catch (Exception ex) {
            // repair fixes the recorded history, such as failed entries and checksums, so the
            // retry does not fail on the same stored state.
            try {
                //修复历史记录表
                flyway.repair();
                log.info("Flyway配置修复成功");
                //再次执行迁移
                flyway.migrate();
                log.info("Flyway配置重新加载成功");
            }catch (Exception exception){
                log.error("Flyway配置第二次加载出错",exception);
                // Rethrowing lets the failure escape the bean method instead of continuing with a
                // half-migrated schema.
                throw exception;
            }
        }
    }
}
