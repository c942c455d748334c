/*
 * Builds a readable base URL for this server from the Spring Environment, joining the local host
 * address, the listening port and the servlet context path.
 */
package com.garralin.jckj.base.config;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * 服务地址信息（启动提示用）
 */
@Component
public class ServerConfig {

    @Autowired
    private Environment environment;

    /**
     * 实际监听端口：启动后取 local.server.port（随机端口时也准确），否则取 server.port
     */
    public String getPort() {
        // Falls back to server.port, and then to 8080 when neither property is set.
        return environment.getProperty("local.server.port", environment.getProperty("server.port", "8080"));
    }

    public String getContexPath() {
        // Empty when no context path is configured, so the URL then ends at the port.
        return environment.getProperty("server.servlet.context-path", "");
    }

    /**
     * 本机IP地址 + 端口 + 上下文路径
     */
    public String getUrl() throws UnknownHostException {
        // Throws UnknownHostException when the local host name cannot be resolved.
        return "http://" + InetAddress.getLocalHost().getHostAddress() + ":" + getPort() + getContexPath();
    }
}
