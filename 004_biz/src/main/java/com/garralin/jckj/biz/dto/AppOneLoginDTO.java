package com.garralin.jckj.biz.dto;

import lombok.Data;

/**
 * 应用一键登录的校验结果（IAppOneLoginService.validate）
 */
@Data
public class AppOneLoginDTO {
    /** 运营商网关给出的手机号 */
    private String tel;
}
