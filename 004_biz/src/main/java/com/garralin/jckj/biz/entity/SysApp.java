/*
 * MyBatis-Plus entity for a row of sys_app: name, key, app id and secret, callback address and
 * creation time. It also holds a business-management record that is attached in memory and never
 * stored.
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
 * 接入应用；key 同时是应用管理员用户的id和账户名
 */
@Data
@TableName("sys_app")
public class SysApp implements Serializable {

    /**
     * With ASSIGN_ID, MyBatis-Plus generates the id on insert when it is null; a preset id is
     * kept.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    @TableField("f_name")
    private String name;

    @TableField("f_key")
    private String key;

    /**
     * 应用id，"gw" + uuid
     */
    @TableField("f_appid")
    private String appid;

    /**
     * 应用密钥
     */
    @TableField("f_appsercet")
    private String appsercet;

    /**
     * 回调地址，同步数据时向其推送
     */
    @TableField("f_callback")
    private String callback;

    /**
     * FieldFill.INSERT leaves this value to the registered MyBatis-Plus fill handler when the row
     * is inserted, so callers need not set it.
     */
    @TableField(value = "f_createtime", fill = FieldFill.INSERT)
    private Date createtime;

    /**
     * 应用管理员的业务管理信息
     */
    @TableField(exist = false)
    private SysBizManage bizInfo;

    /**
     * exist = false keeps the serialization constant out of the column mapping.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
