/*
 * Holds the signing metadata for one request: the caller's access key, the fixed algorithm name
 * HmacSHA256, a dashless random UUID nonce, a millisecond timestamp taken when the object is
 * created, and a 60-second default validity.
 */
package com.garralin.jckj.base.base.dto;

import cn.hutool.core.lang.UUID;
import lombok.Data;

/**
 * 请求参数
 **/
@Data
public class SignatureParam {
    /**
     * 客户端身份标识
     */
    private final String accessKey;

    /**
     * 加密算法
     */
    private final String algorithm = "HmacSHA256";

    /**
     * 随机值
     */
    private final String nonce = UUID.randomUUID().toString(true);

    /**
     * 时间戳
     */
    private final Long timestamp = System.currentTimeMillis();

    /**
     * 有效期
     */
    private Long expires = 60*1000L;

    public SignatureParam(String accessKey) {
        this.accessKey = accessKey;
    }
    /**
     * Replaces the 60000 ms default validity, while the nonce and timestamp still come from the
     * moment of construction.
     */
    public SignatureParam(String accessKey,Long expires) {
        this.accessKey = accessKey;
        this.expires=expires;
    }

}
