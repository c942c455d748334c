/*
 * Carries a role's ID and name for API responses, with Lombok generating the accessors.
 */
package com.garralin.jckj.biz.vo;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

@Data
public class SysRoleVO {

    @ApiModelProperty(value = "角色id")
    private String id;

    @ApiModelProperty(value = "角色名称")
    private String name;
}
