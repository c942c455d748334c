/*
 * Boots the Spring Boot application. It scans components and MyBatis mappers in both the
 * com.garralin.jckj and com.garralin.sso trees, and names mapper beans by fully qualified class
 * name so that same-named mappers do not clash. It also enables caching, OpenAPI docs,
 * Redis-backed HTTP sessions and scheduled tasks, and loads extra bean definitions from
 * mykaptcha.xml.
 */
package com.garralin.jckj.rest;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.Banner;
import org.springframework.boot.ansi.AnsiOutput;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.FullyQualifiedAnnotationBeanNameGenerator;
import org.springframework.context.annotation.ImportResource;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.session.data.redis.config.annotation.web.http.EnableRedisHttpSession;

import springfox.documentation.oas.annotations.EnableOpenApi;

/**
 * NS 应用程序入口
 */
@SpringBootApplication(scanBasePackages = {"com.garralin.jckj", "com.garralin.sso"})
@EnableCaching
@EnableOpenApi
@EnableRedisHttpSession
@MapperScan(basePackages = {"com.garralin.jckj.**.mapper","com.garralin.sso.**.mapper"}, nameGenerator = FullyQualifiedAnnotationBeanNameGenerator.class)
@EnableScheduling
@ImportResource(locations = { "classpath:mykaptcha.xml" })
public class NsJckjApplication{
    public static void main(String[] args) {
        // Forcing ANSI on keeps coloured banner and log output even when no colour terminal is
        // detected; it has to be set before run() starts logging.
        AnsiOutput.setEnabled(AnsiOutput.Enabled.ALWAYS);
        new SpringApplicationBuilder(NsJckjApplication.class).main(NsJckjApplication.class)
                .bannerMode(Banner.Mode.CONSOLE).run(args);
    }
}
