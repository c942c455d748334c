/*
 * Receives a user registration request; javax validation rejects a blank aname, account or tel,
 * and tel must be eleven digits starting with 1 followed by 3, 4, 5, 7 or 8, so 13812345678 passes
 * while 16612345678 fails the pattern. The Short fields sex, check and type carry numeric codes
 * whose allowableValues only document the choices in Swagger and are not checked by validation;
 * orgIds and regionCodes each hold several comma-separated values in one string.
 */
package com.garralin.jckj.biz.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Pattern;

/**
 * <pre>
 * 用户注册信息模型
 * </pre>
 *
 */
@Data
@ApiModel(description = "用户注册信息")
public class UserRegistDTO implements Serializable {

    /**
     * Fixed at 1 so serialized instances stay readable; changing it makes previously serialized
     * data fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 用户中文名
     */
    @NotBlank(message = "用户名不能为空")
    @ApiModelProperty(value = "用户中文名", required = true)
    private String aname;

    /**
     * 用户身份证号
     */
    @ApiModelProperty(value = "用户身份证号")
    private String bh;

    /**
     * 登陆账号(一般是拼音)
     */
    @NotBlank(message = "登录账号不能为空")
    @ApiModelProperty(value = "登录账号(一般是拼音)")
    private String account;

    /**
     * 登录密码(与登录页提交的一样为MD5)
     */
    @ApiModelProperty(value = "登录密码(MD5)")
    private String password;

    /**
     * 用户手机号
     */
    @Pattern(regexp = "^1(3|4|5|7|8)\\d{9}$", message = "用户手机号格式错误")
    @NotBlank(message = "用户手机号不能为空")
    @ApiModelProperty(value = "用户手机号", required = true)
    private String tel;

    /**
     * 用户座机号
     */
    @ApiModelProperty(value = "用户座机号")
    private String worktel;

    /**
     * 电子邮箱地址
     */
    @ApiModelProperty(value = "电子邮箱地址")
    private String email;

    /**
     * 性别(0:男， 1：女)
     */
    @ApiModelProperty(value = "性别(0:男， 1：女)", allowableValues = "0,1") //AllowableValues：能值 范围 列表
    private Short sex;

    /**
     * 用户住址
     */
    @ApiModelProperty(value = "用户住址")
    private String address;

    /**
     * 是否要审核，0：需要审核,1：不需审核(默认若有机构信息需要审核，无机构信息不需审核
     */
    @ApiModelProperty(value = "是否要审核，0：需要审核,1：不需审核(默认若有机构信息需要审核，无机构信息不需审核状态)", allowableValues = "0,1")
    private Short check;
    /**
     * 用户来源
     */
    @ApiModelProperty(value = "用户来源")
    private String source;

    /**
     *
     * 用户类型
     */
    @ApiModelProperty(value = "用户类型(0或null: 系统用户；1: 自然人；2：法人:99:其他)", allowableValues = "0,1,2,99")
    private Short type;

    /**
     *
     * 机构ID
     */
    @ApiModelProperty(value = "机构ID(多个英文逗号分开)")
    private String orgIds;

    /**
     * 行政区编号
     */
    @ApiModelProperty(value = "行政区编号(多个英文逗号分开)")
    private String regionCodes;

}
