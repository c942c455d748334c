/*
 * Entity for sys_manager that records a managed object by id and numeric type. The region,
 * organization and role lists are attached in memory and are not stored.
 */
package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 系统管理员：所管理的对象（type 1 为角色）
 */
@Data
@TableName("sys_manager")
public class SysManager implements Serializable {

    /**
     * Generated on insert when null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 被管理对象id
     */
    @TableField("f_objectid")
    private String objectid;

    /**
     * Tells what kind of object objectid refers to, so objectid is always read together with this
     * value.
     */
    @TableField("f_type")
    private Integer type;

    /**
     * Not a column; filled by the code that loads the manager.
     */
    @TableField(exist = false)
    private List<SysRegion> regions;

    @TableField(exist = false)
    private List<SysOrganization> organs;

    @TableField(exist = false)
    private List<SysRole> roles;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
