/*
 * Entity for sys_role. Role groups and roles form a tree through pid, and each stores a name, key,
 * full name, level, sort and remark. Children and the three Integer permission flags are in-memory
 * only.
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
import java.util.List;

/**
 * 角色表；type 0 为角色组，1 为角色，顶级角色 pid 为 "0"
 */
@Data
@TableName("sys_role")
public class SysRole extends SaasEntity implements Serializable {

    /**
     * ASSIGN_ID generates the id on insert when it is null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    @TableField("f_name")
    private String name;

    @TableField("f_key")
    private String key;

    /**
     * Id of the parent role group.
     */
    @TableField("f_pid")
    private String pid;

    /**
     * 全名称
     */
    @TableField("f_allname")
    private String allname;

    @TableField("f_level")
    private Integer level;

    /**
     * 0 角色组，1 角色
     */
    @TableField("f_type")
    private Integer type;

    @TableField("f_sort")
    private Integer sort;

    /**
     * 备注
     */
    @TableField("f_bz")
    private String bz;

    /**
     * Filled on insert by the MyBatis-Plus handler. The property is createTime, so the accessors
     * are getCreateTime and setCreateTime, unlike the createtime properties of other entities
     * here.
     */
    @TableField(value = "f_createtime", fill = FieldFill.INSERT)
    private Date createTime;

    @TableField(exist = false)
    private List<SysRole> children;

    /**
     * 业务管理员对该角色的权限：是否可查看、可管理、可分配
     */
    @TableField(exist = false)
    private Integer readable;

    @TableField(exist = false)
    private Integer manageable;

    @TableField(exist = false)
    private Integer allocatable;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
