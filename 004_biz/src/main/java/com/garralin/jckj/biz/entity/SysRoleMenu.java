/*
 * Join entity for sys_role_menu, where one row grants one menu to one role.
 */
package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 角色菜单关联
 */
@Data
@TableName("sys_role_menu")
public class SysRoleMenu implements Serializable {

    /**
     * ASSIGN_ID generates it on insert when it is null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 角色ID
     */
    @TableField("f_roleid")
    private String roleid;

    /**
     * 菜单ID
     */
    @TableField("f_menuid")
    private String menuid;

    /**
     * Serialization constant, excluded from the column mapping.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
