/*
 * Carries an organization's ID, name and remark (bz) for API responses, with Lombok generating the
 * accessors.
 */
package com.garralin.jckj.biz.vo;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

@Data
public class SysOrganizationVO {

    @ApiModelProperty(value = "组织id")
    private String id;

    @ApiModelProperty(value = "组织名称")
    private String name;

    @ApiModelProperty(value = "备注")
    private String bz;
}
