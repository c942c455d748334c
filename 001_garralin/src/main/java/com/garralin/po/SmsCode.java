/*
 * Serializable SMS code record for one phone, built through a Lombok builder or either
 * constructor, with its send time in milliseconds.
 */
package com.garralin.po;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 短信验证码，存于缓存
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SmsCode implements Serializable {

    private String phone;

    private String smsCode;

    /**
     * 发送时间（毫秒）
     */
    private Long createTime;
}
