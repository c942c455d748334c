/*
 * Join entity for sys_user_application that links a user to an app with a numeric type.
 */
package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 用户应用关联
 */
@Data
@TableName("sys_user_application")
public class SysUserApplication implements Serializable {

    /**
     * Generated by MyBatis-Plus on insert when null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 用户ID
     */
    @TableField("f_userid")
    private String userid;

    /**
     * 应用ID
     */
    @TableField("f_appid")
    private String appid;

    /**
     * 类型
     */
    @TableField("f_type")
    private Integer type;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
