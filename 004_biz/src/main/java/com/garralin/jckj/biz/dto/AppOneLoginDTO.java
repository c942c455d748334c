package com.garralin.jckj.biz.dto;

import lombok.Data;

/**
 * 应用一键登录的校验结果（IAppOneLoginService.validate），尚无调用方使用其成员
 */
@Data
public class AppOneLoginDTO {
}
