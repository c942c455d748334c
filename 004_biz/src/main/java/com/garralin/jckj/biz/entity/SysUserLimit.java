/*
 * Entity for sys_user_limit that holds one user's limit for one app, of a given type and with an
 * optional expiry. username, tel and email are filled in for display and are not stored.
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
 * 用户访问限制；limittype 1 黑名单，2 白名单；appid "-1" 为全部应用
 */
@Data
@TableName("sys_user_limit")
public class SysUserLimit extends SaasEntity implements Serializable {

    /**
     * ASSIGN_ID generates the id on insert when it is null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    @TableField("f_userid")
    private String userid;

    @TableField("f_appid")
    private String appid;

    @TableField("f_limittype")
    private Integer limittype;

    /**
     * 过期时间，为空则永不过期
     */
    @TableField("f_expiretime")
    private Date expiretime;

    /**
     * Filled by the MyBatis-Plus insert handler.
     */
    @TableField(value = "f_createtime", fill = FieldFill.INSERT)
    private Date createtime;

    @TableField(exist = false)
    private String username;

    @TableField(exist = false)
    private String tel;

    @TableField(exist = false)
    private String email;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
