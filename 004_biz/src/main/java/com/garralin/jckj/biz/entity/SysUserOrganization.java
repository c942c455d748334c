/*
 * MyBatis-Plus entity for sys_user_organization, where each row links one user id to one
 * organization id, so a user in several organizations has several rows.
 */
package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 用户组织机构关联
 */
@Data
@TableName("sys_user_organization")
public class SysUserOrganization implements Serializable {

    /**
     * Generated by MyBatis-Plus on insert when left null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 用户ID
     */
    @TableField("f_userid")
    private String userid;

    /**
     * 组织机构ID
     */
    @TableField("f_orgid")
    private String orgid;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
