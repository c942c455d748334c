/*
 * Maps one sys_tenant_subfunction row through MyBatis-Plus, linking a tenant, a menu and a
 * sub-function id, with Lombok generating the accessors.
 */
package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

@TableName("sys_tenant_subfunction")
@Data
public class SysTenantSubFunction implements Serializable {

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    /**
     * No id type is given here, so key generation follows the MyBatis-Plus global id-type setting.
     */
    @TableId("f_id")
    private String id;

    @TableField(value = "f_menuid")
    private String menuid;

    @TableField(value = "f_tenantid")
    private String tenantid;

    @TableField(value = "f_subfunctionid")
    private String subfunctionid;
}
