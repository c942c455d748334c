/*
 * Entity for sys_system_consult that stores a consultation phone number and a description with an
 * insert timestamp.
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

/**
 * 系统咨询信息
 */
@Data
@TableName("sys_system_consult")
public class SysSystemConsult implements Serializable {

    /**
     * With ASSIGN_ID, MyBatis-Plus generates the id on insert when it is null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 咨询电话
     */
    @TableField("f_tel")
    private String tel;

    /**
     * 说明
     */
    @TableField("f_desc")
    private String desc;

    /**
     * 咨询时间(保存时填入)
     */
    @TableField(value = "f_createtime", fill = FieldFill.INSERT)
    private Date createtime;

    /**
     * Serialization constant, excluded from the column mapping.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
