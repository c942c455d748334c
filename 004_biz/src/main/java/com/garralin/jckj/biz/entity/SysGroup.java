/*
 * Entity for sys_group that holds a named, sortable group of systems and extends SaasEntity. The
 * systems list is filled in memory only.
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
 * 系统分组
 */
@Data
@TableName("sys_group")
public class SysGroup extends SaasEntity implements Serializable {

    /**
     * ASSIGN_ID generates the id on insert when it is null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    @TableField("f_name")
    private String name;

    /**
     * Orders groups. It is an Integer, so it can be null when not set.
     */
    @TableField("f_sort")
    private Integer sort;

    /**
     * 分组下的系统
     */
    @TableField(exist = false)
    private List<SysSystem> systems;

    /**
     * Serialization constant, kept out of the column mapping.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
