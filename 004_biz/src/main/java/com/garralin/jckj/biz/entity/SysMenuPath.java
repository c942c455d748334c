/*
 * Entity for sys_menu_path, keyed by a generated id and tied to a system through pid.
 * @FieldNameConstants adds a nested Fields class of String constants named after the Java fields.
 * For example, Fields.pid is "pid", the property name, not the column name f_pid.
 */
package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.FieldNameConstants;

import java.io.Serializable;

/**
 * 菜单地址，pid 为注册该地址的系统id
 */
@Data
@FieldNameConstants
@TableName("sys_menu_path")
public class SysMenuPath implements Serializable {

    /**
     * Generated by MyBatis-Plus on insert when null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 系统id
     */
    @TableField("f_pid")
    private String pid;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
