/*
 * Lombok data holder for a user's id, names, password, phone and the encrypted phone text.
 */
package com.garralin.po;

import lombok.Data;

/**
 * 用户（sys_user 的 f_id、f_name、f_aname、f_tel、f_tel_encrypt，密码来自 sys_user_security）
 */
@Data
public class User {

    private String id;

    private String username;

    private String alias;

    private String password;

    private String phone;

    private String phoneEncrypt;
}
