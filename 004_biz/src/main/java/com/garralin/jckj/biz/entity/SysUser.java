/*
 * Maps a sys_user row to an object through MyBatis-Plus annotations: each @TableField names its
 * column, and exist = false marks values that only travel with the object, such as passwords, role
 * and organization lists. The @Excel annotations pick the fields that easypoi imports and exports
 * and fix their column order, while Lombok @Data generates the accessors.
 */
package com.garralin.jckj.biz.entity;

import cn.afterturn.easypoi.excel.annotation.Excel;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garralin.jckj.biz.enums.UserSysEnum;
import com.garralin.sso.client.enums.RoleLevelEnum;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * 用户表
 * </p>
 */
@Data
@TableName("sys_user")
public class SysUser extends SaasEntity implements Serializable {


    /**
     * With ASSIGN_ID, MyBatis-Plus generates this key on insert when it is null, so callers need
     * not set it.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * orderNum makes this the first spreadsheet column, before the account name at 1.
     */
    @Excel(name ="姓名(必填)", orderNum = "0")
    @TableField("f_aname")
    private String aname;
    @Excel(name ="账户名(必填)", orderNum = "1")
    @TableField("f_name")
    private String name;

    /**
     * Not a column, so a password set here is never written to sys_user by the mapper.
     */
    @TableField(exist = false)
    private String password;

    /**
     * Exported at position 4, ahead of work phone (5) and email (6).
     */
    @Excel(name ="手机(必填)", orderNum = "4")
    @TableField("f_tel")
    private String tel;
    /**
     * 加密后手机号
     */
    @TableField("f_tel_encrypt")
    private String telEncrypt;
    /**
     * 用户类型，默认 3
     */
    @TableField(exist = false)
    private Integer catalog = RoleLevelEnum.commonUser.getValue();

    @Excel(name ="电话", orderNum = "5")
    @TableField("f_worktel")
    private String worktel;
    /**
     * 邮箱
     */
    @Excel(name ="邮箱", orderNum = "6")
    @TableField("f_email")
    private String email;
    /**
     * 用户身份证
     */
    @Excel(name ="身份证", orderNum = "7")
    @TableField("f_bh")
    private String bh;
    /**
     * 职务
     */
    @TableField("f_zhiwu")
    private String zhiwu;
    /**
     * 岗位
     */
    @TableField("f_ganwei")
    private String ganwei;
    /**
     * 级别
     */
    @TableField("f_zhiji")
    private String zhiji;
    /**
     * 职称
     */
    @TableField("f_zhicheng")
    private String zhicheng;
    /**
     * 性别：0男，1女
     */
    @Excel(name ="性别", orderNum = "8",replace = {"男_0","_null","女_1"})
    @TableField("f_sex")
    private int sex;
    /**
     * 工作类型
     */
    @TableField("f_worktype")
    private String worktype;
    /**
     * 地址
     */
    @Excel(name ="地址", orderNum = "9")
    @TableField("f_address")
    private String address;
    /**
     * 状态
     */
    @TableField("f_status")
    private Short status;
    /**
     * 创建时间
     */
    @TableField(value = "f_createtime",fill= FieldFill.INSERT)
    private Date createtime;
    /**
     * 修改时间
     */
    @TableField(value = "f_updatetime",fill= FieldFill.UPDATE)
    private Date updatetime;
    /**
     * 拓展字段
     */
    @TableField("f_params")
    private String params;

    /**
     * Boxed Integer, so a row with no f_kind value reads back as null rather than 0.
     */
    @TableField("f_kind")
    private Integer kind;
    /**
     * 用户来源，默认本地用户 "10000"（UserSysEnum.JCKJ）
     */
    @Excel(name ="用户来源", orderNum = "10")
    @TableField("f_source")
    private String source = UserSysEnum.JCKJ.value;

    @TableField("f_imgid")
    private String imgid;

    @TableField("f_certificate_code")
    private String certificateCode;

    /**
     * Fixes the serialized form's version so stored or sent copies stay readable across rebuilds.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    /**
     * Not a column and has no initializer, so it stays null until code fills it.
     */
    @TableField(exist = false)
    private List<String> roleNames;

    @TableField(exist = false)
    private List<String> orgNames;


    /**
     * Held only on the object; no column backs it.
     */
    @TableField(exist = false)
    private String otherParams;

    /**
     * Carries a reset value alongside the user; the mapper ignores it.
     */
    @TableField(exist = false)
    private String resetPassword;

    /**
     * 密码盐，与 password 一样只随对象传递
     */
    @TableField(exist = false)
    private String salt;

    /**
     * 旧的用户级别：1 超级管理员，2 业务管理员，3 普通用户
     */
    @TableField("f_userlevel")
    private Integer userlevel;

    /**
     * Stored in f_wxopenid, next to the JSON profile in f_wxuser.
     */
    @TableField("f_wxopenid")
    private String wxOpenId;

    /**
     * 微信用户信息（json）
     */
    @TableField("f_wxuser")
    private String wxUser;

    /**
     * 完整性校验文本
     */
    @TableField("f_complete_text")
    private String completeText;

    /**
     * Related organizations are not loaded by the mapper; the list is null unless assigned.
     */
    @TableField(exist = false)
    private List<SysOrganization> organizations;

    @TableField(exist = false)
    private List<SysRole> roles;

    /**
     * Like roles and organizations, regions must be set by hand.
     */
    @TableField(exist = false)
    private List<SysRegion> regions;
}
