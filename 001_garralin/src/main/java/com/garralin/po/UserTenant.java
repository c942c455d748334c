/*
 * Lombok data holder linking one user id to one tenant id.
 */
package com.garralin.po;

import lombok.Data;

/**
 * 用户租户关联
 */
@Data
public class UserTenant {

    private String userId;

    private String tenantId;
}
