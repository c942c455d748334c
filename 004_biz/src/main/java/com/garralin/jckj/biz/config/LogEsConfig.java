/*
 * Enables Spring Data Elasticsearch repositories in the mapper package, but only when
 * spring.elasticsearch.uris is set to a value other than false.
 */
package com.garralin.jckj.biz.config;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.elasticsearch.repository.config.EnableElasticsearchRepositories;

@Configuration
@EnableElasticsearchRepositories(basePackages = "com.garralin.jckj.biz.mapper")
@ConditionalOnProperty(name = "spring.elasticsearch.uris")
public class LogEsConfig {
}
