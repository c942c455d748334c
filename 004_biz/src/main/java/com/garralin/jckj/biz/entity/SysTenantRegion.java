/*
 * Maps one sys_tenant_region row through MyBatis-Plus, pairing a tenant id with a region id, with
 * Lombok generating the accessors.
 */
package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

@TableName("sys_tenant_region")
@Data
public class SysTenantRegion implements Serializable {

    /**
     * With ASSIGN_ID, MyBatis-Plus generates the key when id is still null at insert.
     */
    @TableId(value = "f_id",type = IdType.ASSIGN_ID)
    private String id;

    @TableField(value = "f_tenantid")
    private String tenantid;

    @TableField(value = "f_regionid")
    private String regionid;
}
