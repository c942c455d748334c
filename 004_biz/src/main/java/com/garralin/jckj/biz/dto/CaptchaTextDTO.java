/*
 * Lombok holder for a text captcha's identifier and its text.
 */
package com.garralin.jckj.biz.dto;

import lombok.Data;

/**
 * 文本验证码：uid 为校验时回传的标识
 */
@Data
public class CaptchaTextDTO {
    String uid;
    String text;
}
