/*
 * Maps one row of sys_tenant_user, which links a user id to a tenant id and carries an admin flag.
 * MyBatis-Plus assigns the id through its ASSIGN_ID strategy when a row is inserted without one.
 */
package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@TableName("sys_tenant_user")
public class SysUserTenant implements Serializable {

    /**
     * 主键
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 用户ID
     */
    @TableField(value = "f_userid")
    private String userid;

    /**
     * 租户ID
     */
    @TableField(value = "f_tenantid")
    private String tenantid;

    @TableField(value = "f_isadmin")
    private Integer isAdmin;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    /**
     * Sets only userid and leaves id, tenantid and isAdmin null; the Lombok builder and all-args
     * constructor cover the full form.
     */
    public SysUserTenant(String userid) {
        this.userid = userid;
    }

}
