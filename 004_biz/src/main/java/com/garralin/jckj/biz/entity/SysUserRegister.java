/*
 * Holds a self-registration request in sys_user_register with its stored password, salt and audit
 * state. The fields marked exist = false are not columns and only carry per-request switches and
 * the plain password in memory. Lombok @Data supplies accessors, and MyBatis-Plus maps the rest by
 * their @TableField names.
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
 * 注册用户，审核通过后生成用户
 */
@Data
@TableName("sys_user_register")
public class SysUserRegister implements Serializable {

    /**
     * Assigned by MyBatis-Plus on insert when null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 账户名
     */
    @TableField("f_name")
    private String name;

    /**
     * 姓名
     */
    @TableField("f_aname")
    private String aname;

    @TableField("f_tel")
    private String tel;

    @TableField("f_sex")
    private Integer sex;

    @TableField("f_kind")
    private Integer kind;

    /**
     * 用户来源
     */
    @TableField("f_source")
    private String source;

    @TableField("f_imgid")
    private String imgid;

    @TableField("f_wxopenid")
    private String wxOpenId;

    @TableField("f_wxuser")
    private String wxUser;

    /**
     * 加密后的密码
     */
    @TableField("f_password")
    private String password;

    @TableField("f_salt")
    private String salt;

    /**
     * 系统标识
     */
    @TableField("f_systemkey")
    private String systemKey;

    /**
     * 审核状态
     */
    @TableField("f_status")
    private Integer status;

    /**
     * 审核人ID
     */
    @TableField("f_audituserid")
    private String auditUserId;

    /**
     * 审核意见
     */
    @TableField("f_auditopinion")
    private String auditOpinion;

    /**
     * FieldFill.INSERT asks the registered MyBatis-Plus fill handler to set this value on insert
     * only, so updates leave the stored value as it is.
     */
    @TableField(value = "f_createtime", fill = FieldFill.INSERT)
    private Date createtime;

    /**
     * 明文密码
     */
    @TableField(exist = false)
    private String realPwd;

    /**
     * 不校验验证码
     */
    @TableField(exist = false)
    private Boolean noCheckCode;

    /**
     * 不校验手机号
     */
    @TableField(exist = false)
    private Boolean noCheckTel;

    /**
     * 无需审核
     */
    @TableField(exist = false)
    private Boolean noNeedAudit;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
