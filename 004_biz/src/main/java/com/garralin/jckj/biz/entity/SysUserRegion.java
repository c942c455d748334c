/*
 * MyBatis-Plus entity for sys_user_region: each row ties one user to one administrative region,
 * recorded by both the region's id and its code.
 */
package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 用户行政区关联
 */
@Data
@TableName("sys_user_region")
public class SysUserRegion implements Serializable {

    /**
     * MyBatis-Plus fills this id on insert when it is null (ASSIGN_ID), so a new link row needs
     * only the user and region fields.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 用户ID
     */
    @TableField("f_userid")
    private String userid;

    /**
     * 行政区ID
     */
    @TableField("f_regionid")
    private String regionid;

    /**
     * 行政区代码
     */
    @TableField("f_regioncode")
    private String regioncode;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
