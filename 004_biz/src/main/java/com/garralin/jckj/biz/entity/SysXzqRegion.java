/*
 * Maps only the f_id column of sys_xzq_region, so selects through this entity bring back just the
 * id and inserts write only the id.
 */
package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 行政区（sys_xzq_region）
 */
@Data
@TableName("sys_xzq_region")
public class SysXzqRegion implements Serializable {

    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
