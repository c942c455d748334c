/*
 * Entity for sys_bizmanage that links one user to a manager group id. The user's name and the
 * organizations, regions and roles are loaded by other code and are never written to the table.
 */
package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 业务管理员；主键为 pkid，id 为管理员分组id，多行可共用一个 id
 */
@Data
@TableName("sys_bizmanage")
public class SysBizManage implements Serializable {

    /**
     * pkid, not id, is the primary key, so by-key updates and deletes go through this column.
     */
    @TableId(value = "f_pkid", type = IdType.ASSIGN_ID)
    private String pkid;

    /**
     * Not unique: every row of one manager group carries the same value here.
     */
    @TableField("f_id")
    private String id;

    @TableField("f_userid")
    private String userId;

    /**
     * Has no insert fill, unlike the createtime fields of other entities, so the caller must set
     * it before insert or it stays null.
     */
    @TableField("f_createtime")
    private Date createtime;

    @TableField(exist = false)
    private String userName;

    @TableField(exist = false)
    private List<SysOrganization> organizations;

    @TableField(exist = false)
    private List<SysRegion> regions;

    @TableField(exist = false)
    private List<SysRole> sysRoles;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
