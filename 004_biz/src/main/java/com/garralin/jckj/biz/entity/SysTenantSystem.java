/*
 * Join entity for sys_tenant_system that links a tenant to a system. Two static factories each
 * build an object with only one side set.
 */
package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 租户系统关联
 */
@Data
@TableName("sys_tenant_system")
public class SysTenantSystem implements Serializable {

    /**
     * ASSIGN_ID generates the id on insert when it is null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    @TableField("f_tenantid")
    private String tenantid;

    @TableField("f_systemid")
    private String systemid;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    /**
     * 只设置系统id
     */
    public static SysTenantSystem SysTenantSystemS(String systemid) {
        // Every other field, id and tenantid included, stays null on the returned object.
        SysTenantSystem tenantSystem = new SysTenantSystem();
        tenantSystem.setSystemid(systemid);
        return tenantSystem;
    }

    /**
     * 只设置租户id
     */
    public static SysTenantSystem SysTenantSystemT(String tenantid) {
        // Here systemid and id stay null.
        SysTenantSystem tenantSystem = new SysTenantSystem();
        tenantSystem.setTenantid(tenantid);
        return tenantSystem;
    }
}
