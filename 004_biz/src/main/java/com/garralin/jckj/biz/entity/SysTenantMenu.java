/*
 * Maps one sys_tenant_menu row through MyBatis-Plus, linking a tenant and a system to a menu with
 * an isolate flag; Lombok's @Data generates the accessors, equals, hashCode and toString.
 */
package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

@TableName("sys_tenant_menu")
@Data
public class SysTenantMenu implements Serializable {

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    @TableId(value = "f_id",type = IdType.ASSIGN_ID)
    private String id;

    @TableField(value = "f_tenantid")
    private String tenantid;

    @TableField(value = "f_systemid")
    private String systemid;

    @TableField(value = "f_menuid")
    private String menuid;

    /**
     * Defaults to 0, so a newly built record holds 0 until a caller sets another value.
     */
    @TableField(value = "f_isolate")
    private Integer isolate = 0;
}
