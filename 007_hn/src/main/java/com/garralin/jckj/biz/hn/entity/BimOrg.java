/*
 * Maps rows of table bim_org to organisation nodes. f_pid points at the parent, the top level uses
 * "0", and f_order sorts siblings.
 */
package com.garralin.jckj.biz.hn.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * BIM预审任务对应组织，顶级 pid 为 "0"
 */
@Data
@TableName("bim_org")
public class BimOrg implements Serializable {

    /**
     * With ASSIGN_ID, MyBatis-Plus generates the id on insert when none is set.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    @TableField("f_pid")
    private String pid;

    /**
     * 同级排序号
     */
    @TableField("f_order")
    private Integer order;

    /**
     * exist = false keeps the static field out of column mapping.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
