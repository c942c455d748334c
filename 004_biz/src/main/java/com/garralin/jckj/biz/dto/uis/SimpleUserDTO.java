package com.garralin.jckj.biz.dto.uis;

import lombok.Data;

/**
 * 统一身份接口返回的简要用户信息，尚无调用方使用其成员
 */
@Data
public class SimpleUserDTO {
}
