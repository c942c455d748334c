/*
 * Carries a system user's profile for API responses: contact and region fields, role and
 * organization lists, and a menu tree. Lombok's @Data generates the getters, setters, equals,
 * hashCode and toString.
 */
package com.garralin.jckj.biz.vo;

import cn.hutool.core.lang.tree.Tree;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import java.util.List;

@Data
public class SysUserVO {

    @ApiModelProperty(value = "用户id")
    private String id;

    @ApiModelProperty(value = "用户名")
    private String name;

    @ApiModelProperty(value = "用户别名")
    private String alisName;

    @ApiModelProperty(value = "用户身份证号")
    private String bh;

    @ApiModelProperty(value = "用户手机号")
    private String tel;

    @ApiModelProperty(value = "用户办公地点")
    private String address;

    @ApiModelProperty(value = "用户所属行政区代码")
    private String regionCode;

    @ApiModelProperty(value = "用户角色")
    private List<SysRoleVO> roleVOList;

    @ApiModelProperty(value = "用户组织")
    private List<SysOrganizationVO> organizationVOList;

    /**
     * Unlike the other fields, this one has no ApiModelProperty, so Swagger lists it without a
     * description. Each Hutool Tree node is keyed by a String id and can hold nested children.
     */
    private List<Tree<String>> menuTreeList;
}
