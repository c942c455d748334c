/*
 * Maps one sys_tenant_space row through MyBatis-Plus, recording for each tenant and system the
 * space state as an integer code taken from TenantSpaceStatusEnum.
 */
package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garralin.jckj.biz.enums.TenantSpaceStatusEnum;
import lombok.Data;

import java.io.Serializable;

@TableName("sys_tenant_space")
@Data
public class SysTenantSpace implements Serializable {

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    @TableId(value = "f_id",type = IdType.ASSIGN_ID)
    private String id;

    @TableField(value = "f_tenantid")
    private String tenantid;

    @TableField(value = "f_systemid")
    private String systemid;

    /**
     * Stored in column f_solate. It starts at the notCreated enum value, so a new record reads as
     * not created until it is updated.
     */
    @TableField(value = "f_solate")
    private Integer spaceStatus=TenantSpaceStatusEnum.notCreated.getValue();

}
