package com.garralin.jckj.biz.entity;

import lombok.Data;

/**
 * 用户同步配置
 */
@Data
public class UserSync {

    private Boolean enable;

    /**
     * 同步方式，UserSyncModeEnum 的值
     */
    private Integer mode;

    /**
     * 同步的 cron 表达式（含秒）
     */
    private String cron;
}
