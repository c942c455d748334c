/*
 * Maps one row of sys_user_login_summary_his with MyBatis-Plus, holding one user's login count for
 * one day; Lombok @Data generates the accessors.
 */
package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户每天登录次数汇总历史
 */
@Data
@TableName("sys_user_login_summary_his")
public class SysUserLoginSummaryHis implements Serializable {

    /**
     * ASSIGN_ID lets MyBatis-Plus generate the id on insert when it is null, so callers leave it
     * unset.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    @TableField("f_userid")
    private String userid;

    @TableField("f_username")
    private String username;

    @TableField("f_num")
    private Long num;

    /**
     * 登录日期（当天零点）
     */
    @TableField("f_logindate")
    private Date logindate;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
