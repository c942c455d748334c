/*
 * Form object for creating or editing a menu, with Swagger descriptions and Bean Validation rules
 * on its fields. Lombok @Data generates the getters, setters, equals, hashCode and toString.
 */
package com.garralin.jckj.biz.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

/**
 * 菜单新增或修改的表单，属性名与 SysMenu 相同
 */
@Data
public class SysMenuDTO {
    @ApiModelProperty(value = "id，为空时新增")
    private String id;

    /**
     * When this object is validated, a null, empty or whitespace-only name fails with the given
     * message before any service code runs.
     */
    @NotBlank(message = "菜单名称不能为空")
    @ApiModelProperty(value = "名称", required = true)
    private String name;

    @ApiModelProperty(value = "key")
    private String key;

    @ApiModelProperty(value = "父id")
    private String pid;

    @ApiModelProperty(value = "排序")
    private Integer sort;

    /**
     * Same blank check as name: a menu cannot pass validation without the id of the system it
     * belongs to.
     */
    @NotBlank(message = "系统id不能为空")
    @ApiModelProperty(value = "系统id", required = true)
    private String systemId;

    @ApiModelProperty(value = "菜单分组")
    private Integer group;

    @ApiModelProperty(value = "菜单类型")
    private Integer menuType;

    @ApiModelProperty(value = "关联的菜单id")
    private String relMenuId;

    @ApiModelProperty(value = "打开方式")
    private Integer openMode;

    @ApiModelProperty(value = "是否缓存")
    private Integer isCache;

    /**
     * Starts at 0, so a form that omits this field yields 0 rather than null. A setter call with
     * null still clears it.
     */
    @ApiModelProperty(value = "无需登录")
    private Integer nologin = 0;

    /**
     * Same default as nologin: 0 when the field is not sent.
     */
    @ApiModelProperty(value = "是否是默认")
    private Integer isdefault = 0;

    @ApiModelProperty(value = "图标")
    private String icon;

    @ApiModelProperty(value = "选中时的图标")
    private String activeIcon;

    @ApiModelProperty(value = "路径")
    private String path;

    @ApiModelProperty(value = "地址类型")
    private Integer pathType;
}
