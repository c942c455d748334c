package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.TableField;
import com.garralin.jckj.biz.constants.TenantConstants;
import lombok.Data;

import java.io.Serializable;

/***
 * saas实体
 */
@Data
public class SaasEntity extends BaseEntity implements Serializable {
    /**
     * 租户id
     */
    @TableField(value="f_tenantid",updateStrategy = FieldStrategy.NEVER)
    private String tenantid=TenantConstants.AdminTenantId;
}
