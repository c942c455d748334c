package com.garralin.jckj.biz.constant;

/**
 * 项目常量
 */
public class Constant {
    /**
     * admin的租户id
     */
    public static final String AdminTenantId = "0";
    /**
     * admin的租户key
     */
    public static final String AdminTenantKey="0";
}
