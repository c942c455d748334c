package com.garralin.po;

import lombok.Data;

/**
 * 接入应用（sys_system 的 f_id、f_key）
 */
@Data
public class App {

    private String appId;

    private String appSecret;
}
