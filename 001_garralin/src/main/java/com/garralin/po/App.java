package com.garralin.po;

import lombok.Data;

/**
 * 接入应用（sys_system 的 f_id、f_key、f_backendurl）
 */
@Data
public class App {

    private String appId;

    private String appSecret;

    /**
     * 后端地址：与之同源的地址可接收 ticket、code
     */
    private String backendUrl;
}
