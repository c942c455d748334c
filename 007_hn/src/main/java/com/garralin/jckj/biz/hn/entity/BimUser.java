/*
 * Maps rows of table bim_user, exposing only the f_id key.
 */
package com.garralin.jckj.biz.hn.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * BIM预审用户信息
 */
@Data
@TableName("bim_user")
public class BimUser implements Serializable {

    /**
     * With ASSIGN_ID, MyBatis-Plus fills the id on insert when it is empty.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * Marked as no column so it never reaches SQL.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
