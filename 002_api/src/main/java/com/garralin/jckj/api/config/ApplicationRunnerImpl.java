/*
 * Runs once at startup after the Spring context is ready. It imports plugins, then synchronises
 * user information through IUnityUserSyncService, and finally logs the local, external and
 * API-document addresses built from ServerConfig.
 */
package com.garralin.jckj.api.config;

import com.garralin.jckj.base.config.ServerConfig;
import com.garralin.jckj.biz.plugin.PluginImportService;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserSyncService;

import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * 服务启动基础信息输出提示
 * @ClassName ApplicationRunnerImpl
 */
@Component
@Order
public class ApplicationRunnerImpl implements ApplicationRunner {

	private static final Logger log = LoggerFactory.getLogger(ApplicationRunnerImpl.class);

	@Autowired
	private IUnityUserSyncService unityUserSyncService;
	
	@Autowired
	private ServerConfig serverConfig;
	
	@Autowired
	private PluginImportService pluginImportService;

	@Override
	public void run(ApplicationArguments args) throws UnknownHostException {
		//导入插件
		pluginImportService.importPlugins();
		// 同步用户信息
		unityUserSyncService.syncUserInfo();
		
		//输出日志信息
	
		log.info("*******集成框架后台服务启动成功!*******\n\t本地接口地址: \thttp://localhost:" + serverConfig.getPort() + serverConfig.getContexPath() + "/"
				+ "\n\t外部接口地址: \t" + serverConfig.getUrl() + "/"
				+ "\n\t接口文档地址: \t" + serverConfig.getUrl() + "/doc.html"
				+ "\n----------------------------------------------------------");
	
		
	}

}
