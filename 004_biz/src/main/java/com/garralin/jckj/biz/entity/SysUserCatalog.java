/*
 * Entity for sys_user_catalog that stores one catalog value per row for a user.
 */
package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 用户类别（RoleLevelEnum 的值），一个用户可有多条
 */
@Data
@TableName("sys_user_catalog")
public class SysUserCatalog implements Serializable {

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
     * 用户类别，RoleLevelEnum.getValue()
     */
    @TableField("f_usercatalog")
    private Integer userCatalog;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
