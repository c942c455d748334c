/*
 * Plain carrier for a user's id, login name, real name, phone and e-mail, with Lombok-generated
 * accessors.
 */
package com.garralin.jckj.biz.dto.uis;

import lombok.Data;

/**
 * 统一身份接口返回的简要用户信息，由SysUser同名字段复制
 */
@Data
public class SimpleUserDTO {
    private String id;
    /** 登录名 */
    private String name;
    /** 姓名 */
    private String aname;
    private String tel;
    private String email;
}
