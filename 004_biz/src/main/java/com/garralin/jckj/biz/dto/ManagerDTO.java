/*
 * Binds an object of a given type, where 1 means role, to three lists of ManagerAuthDTO entries
 * for region, organ and role scope.
 */
package com.garralin.jckj.biz.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

@Data
public class ManagerDTO {
    @ApiModelProperty(value = "主键标识id", required = true)
    private String managerId;

    @ApiModelProperty(value = "对象标识", required = true)
    private String objectid;

    /**
     * This is a boxed Integer, so a missing type stays null.
     */
    @ApiModelProperty(value = "对象类型：1-角色", required = true)
    private Integer type;

    @ApiModelProperty(value = "辖区范围信息", required = true)
    private List<ManagerAuthDTO> regions;

    @ApiModelProperty(value = "组织范围信息", required = true)
    private List<ManagerAuthDTO> organs;

    @ApiModelProperty(value = "角色范围信息", required = true)
    private List<ManagerAuthDTO> roles;
}
