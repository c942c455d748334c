/*
 * Entity for sys_tenant. It stores a tenant's name, key, owning organization and default role. It
 * also holds in-memory data that is never stored: the organization's name, users, systems,
 * organizations, regions, and a system id and key.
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
import java.util.List;

/**
 * 租户；id "0" 为系统租户，新租户 id 为 "gw" + 雪花id
 */
@Data
@TableName("sys_tenant")
public class SysTenant implements Serializable {

    /**
     * ASSIGN_ID generates the id only when it is null, so a preset id is inserted as given.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    @TableField("f_name")
    private String name;

    /**
     * 租户标识，发给子系统的 tenantKey
     */
    @TableField("f_key")
    private String key;

    /**
     * 租户所属组织机构id
     */
    @TableField("f_orgid")
    private String orgid;

    /**
     * 默认角色id
     */
    @TableField("f_defaultroleid")
    private String defaultRoleId;

    /**
     * Filled by the MyBatis-Plus insert handler.
     */
    @TableField(value = "f_createtime", fill = FieldFill.INSERT)
    private Date createtime;

    @TableField(exist = false)
    private String orgname;

    /**
     * 租户用户（管理员）
     */
    @TableField(exist = false)
    private List<SysUser> users;

    /**
     * System names as a single string, not a column; the systems field holds the objects.
     */
    @TableField(exist = false)
    private String systemNames;

    @TableField(exist = false)
    private List<SysSystem> systems;

    @TableField(exist = false)
    private List<SysOrganization> organizations;

    @TableField(exist = false)
    private List<SysRegion> regions;

    @TableField(exist = false)
    private String systemId;

    @TableField(exist = false)
    private String systemKey;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
