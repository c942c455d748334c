/*
 * Entity for sys_app_build that, as written, maps only its generated primary key.
 */
package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 应用构建
 */
@Data
@TableName("sys_app_build")
public class SysAppBuild implements Serializable {

    /**
     * Generated by MyBatis-Plus on insert when left null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * Serialization version constant. exist = false keeps it out of the column mapping.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
