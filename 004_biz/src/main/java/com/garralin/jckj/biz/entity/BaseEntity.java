/*
 * Supplies a creator ID column and a non-persisted creator name, both defaulting to empty strings.
 */
package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * FieldStrategy.NEVER keeps f_creatorid out of updates, so the value set at insert is kept; exist
 * = false gives creatorname no column.
 */
@Data
@TableName(autoResultMap = true)
public class BaseEntity implements Serializable {

    /**
     * 登录用户ID
     */
    @TableField(value = "f_creatorid", updateStrategy = FieldStrategy.NEVER)
    private String creatorid = "";

    /**
     * 登录用户名称
     */
    @TableField(exist = false)
    private String creatorname = "";
}
