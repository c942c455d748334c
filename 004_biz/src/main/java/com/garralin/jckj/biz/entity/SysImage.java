/*
 * Entity for sys_image that stores raw image bytes with the id of the object they belong to and a
 * numeric type.
 */
package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 图片（用户头像 type 3 等），按 objectid 关联所属对象
 */
@Data
@TableName("sys_image")
public class SysImage implements Serializable {

    /**
     * Generated by MyBatis-Plus on insert when null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 所属对象ID
     */
    @TableField("f_objectid")
    private String objectid;

    /**
     * 类型
     */
    @TableField("f_type")
    private Integer type;

    /**
     * 图片内容
     */
    @TableField("f_image")
    private byte[] image;

    /**
     * Serialization constant, excluded from the column mapping.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
