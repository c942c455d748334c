/*
 * Entity for sys_subfunction: function points that belong to a menu and a system and nest among
 * themselves through pid.
 */
package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统子功能（菜单下的功能点），顶级 pid 为 "0"
 */
@Data
@TableName("sys_subfunction")
public class SysSubFunction implements Serializable {

    /**
     * Generated on insert when null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    @TableField("f_name")
    private String name;

    @TableField("f_key")
    private String key;

    @TableField("f_pid")
    private String pid;

    /**
     * 所属菜单id
     */
    @TableField("f_menuid")
    private String menuId;

    /**
     * 所属系统id
     */
    @TableField("f_systemid")
    private String systemId;

    /**
     * Starts as an empty list, so tree-building code can add children without a null check, and a
     * leaf is serialized as [] rather than null.
     */
    @TableField(exist = false)
    private List<SysSubFunction> children = new ArrayList<>();

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
