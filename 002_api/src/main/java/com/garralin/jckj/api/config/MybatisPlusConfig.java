/*
 * Registers two pagination interceptors, MyBatis-Plus's and PageHelper's, and gives both the SQL
 * dialect read from pagehelper.helperDialect, so paged queries of either style are built for the
 * same database. Both beans are created only when PaginationInterceptor is on the classpath.
 */
package com.garralin.jckj.api.config;

import com.baomidou.mybatisplus.extension.plugins.PaginationInterceptor;
import com.github.pagehelper.PageInterceptor;

import java.util.Properties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * mybatis-plus 分页插件配置
 */
@Configuration
@ConditionalOnClass(PaginationInterceptor.class)
public class MybatisPlusConfig {

	/**
	 * The placeholder has no default, so the property must be defined for this class to load.
	 */
	@Value("${pagehelper.helperDialect}")
    private String dialectType;

	
	@Bean
	public PaginationInterceptor paginationInterceptor() {
		PaginationInterceptor paginationInterceptor = new PaginationInterceptor();
		// Setting the dialect explicitly means the MyBatis-Plus interceptor uses the configured
		// database type.
		paginationInterceptor.setDialectType(dialectType);
		return paginationInterceptor;
	}

	/**
	 * PageHelper 分页插件：PageHelper.startPage 分页其后的一个查询，方言同上
	 */
	@Bean
	public PageInterceptor pageInterceptor() {
		PageInterceptor pageInterceptor = new PageInterceptor();
		Properties properties = new Properties();
		// PageHelper reads its dialect from a Properties entry under the key helperDialect.
		properties.setProperty("helperDialect", dialectType);
		pageInterceptor.setProperties(properties);
		return pageInterceptor;
	}
}
