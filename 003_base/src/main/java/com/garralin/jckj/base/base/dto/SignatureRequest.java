package com.garralin.jckj.base.base.dto;

import java.util.Map;

import lombok.Data;

/**
 * 待签名的请求
 **/
@Data
public class SignatureRequest {
    /**
     * 查询参数
     */
    private Map<String, Object> queryParams;

    /**
     * 请求体（按JSON序列化后签名）
     */
    private Object body;

    /**
     * 请求头
     */
    private Map<String, String> headers;

    /**
     * 签名参数
     */
    private SignatureParam signatureParam;
}
