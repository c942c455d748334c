/*
 * Describes one scope entry by id with three permission flags, each 0 for no or 1 for yes.
 */
package com.garralin.jckj.biz.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class ManagerAuthDTO {
    @ApiModelProperty(value = "主键标识id", required = true)
    private String id;

    /**
     * This is a boxed Integer, so an unset flag is null rather than 0.
     */
    @ApiModelProperty(value = "是否只读：0-否 1-是", required = true)
    private Integer readable;

    @ApiModelProperty(value = "是否可管理：0-否 1-是", required = true)
    private Integer manageable;

    @ApiModelProperty(value = "是否可分配：0-否 1-是", required = true)
    private Integer allocatable;
}
