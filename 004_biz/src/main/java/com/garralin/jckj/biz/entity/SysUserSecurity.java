/*
 * MyBatis-Plus entity for sys_user_security, one row of password data per user: the stored
 * password, its salt, the encryption method, a pending reset password and an expiry time.
 */
package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户安全信息（密码）；id 即用户id
 */
@Data
@TableName("sys_user_security")
public class SysUserSecurity implements Serializable {

    /**
     * IdType.INPUT makes MyBatis-Plus generate nothing, so the caller must set the id to the
     * user's id before insert; as the primary key, it allows one row per user.
     */
    @TableId(value = "f_id", type = IdType.INPUT)
    private String id;

    /**
     * 加密后的密码
     */
    @TableField("f_password")
    private String password;

    @TableField("f_salt")
    private String salt;

    /**
     * 加密方式
     */
    @TableField("f_encrypt")
    private String encrypt;

    /**
     * 初始/重置的明文密码，非空时需修改密码
     */
    @TableField("f_resetpassword")
    private String resetPassword;

    /**
     * 密码过期时间
     */
    @TableField("f_expiretime")
    private Date expiretime;

    @TableField(value = "f_createtime", fill = FieldFill.INSERT)
    private Date createtime;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
