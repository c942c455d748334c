/*
 * Entity for sys_theme that stores a theme's key and name under a generated id.
 */
package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 主题风格
 */
@Data
@TableName("sys_theme")
public class SysTheme implements Serializable {

    /**
     * ASSIGN_ID generates it on insert when it is null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 关键字
     */
    @TableField("f_key")
    private String key;

    /**
     * 名称
     */
    @TableField("f_name")
    private String name;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
