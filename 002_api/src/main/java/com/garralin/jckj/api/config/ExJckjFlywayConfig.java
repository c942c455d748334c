/*
 * Applies the business-database schema migrations with Flyway, using the application's main
 * DataSource, and only when the spring.flyway.enabled property is set. Scripts are read from
 * /db/exmigration as UTF-8, and their history is kept in the t_ex_flyway_history table. Any
 * failure is logged and rethrown, so the application context does not finish starting.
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
 * 业务库 Flyway 配置
 * 使用应用的主数据源执行业务库数据结构更新
 */
@Configuration
@EnableTransactionManagement
@Order(1)
@ConditionalOnProperty(prefix = "spring.flyway", name = {"enabled"})
public class ExJckjFlywayConfig {
    /** SQL 脚本基础路径 */
    private static final String BASE_SQL_LOCATION = "/db/exmigration";

    /** 字符编码 */
    private static final String ENCODING = "UTF-8";

    /** 日志 */
    private static final Logger log = LoggerFactory.getLogger(ExJckjFlywayConfig.class);

    @Autowired
    protected ApplicationContext applicationContext;

    /**
     * 业务库更新
     */
    @Bean
    public void ExJckjMigrate() {
        try {
            // getBean by type needs exactly one DataSource candidate, or one marked primary;
            // otherwise it throws, and the catch below rethrows.
            DataSource dataSource = applicationContext.getBean(DataSource.class);
            // baselineOnMigrate lets Flyway start on a schema that already has tables but no
            // t_ex_flyway_history table, by recording a baseline instead of failing. cleanDisabled
            // stops this instance from dropping schema objects.
            Flyway flyway = Flyway.configure()
                    .dataSource(dataSource)
                    .locations(BASE_SQL_LOCATION)
                    .encoding(ENCODING)
                    .baselineOnMigrate(true)
                    .table("t_ex_flyway_history")
                    .cleanDisabled(true)
                    .load();
            // Runs every pending script under the location in version order and records each one
            // in the history table.
            flyway.migrate();
        } catch (Exception e) {
            log.error("业务库更新失败", e);
            // 更新失败时不启动
            throw e;
        }
    }
}
