/*
 * Names of the custom HTTP headers that the front end sends with the signing values: app id,
 * algorithm, nonce, timestamp, expiry and the signature itself. Each header name matches its field
 * name, with underscores written as hyphens.
 */
package com.garralin.jckj.base.constants;

public class OpenApiConstants {

    /**
     * 客户端身份标识 前端发送数据headers自定义字段
     */
    public static final String gw_platform_appId = "gw-platform-appId";

    /**
     * 加密算法 前端发送数据headers自定义字段
     */
    public static final String gw_platform_algorithm = "gw-platform-algorithm";

    /**
     * 随机值 前端发送数据headers自定义字段
     */
    public static final String gw_platform_nonce = "gw-platform-nonce";

    /**
     * 时间戳 前端发送数据headers自定义字段
     */
    public static final String gw_platform_timestamp = "gw-platform-timestamp";

    /**
     * 有效期 前端发送数据headers自定义字段
     */
    public static final String gw_platform_expires = "gw-platform-expires";

    /**
     * 签名 前端发送数据headers自定义字段
     */
    public static final String gw_platform_sign = "gw-platform-sign";
}
