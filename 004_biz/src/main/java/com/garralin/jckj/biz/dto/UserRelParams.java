package com.garralin.jckj.biz.dto;

import lombok.Data;

import java.util.List;

/**
 * @ClassName UserRelParams
 * @Description 精简用户信息
 */
@Data
public class UserRelParams {

    //用户角色
    List<String> roles;
    //用户机构
    List<String> organizations;
    //用户头像
    String avatar;
    //用户权限
    List<String> permissons;
    //用户行政区
    List<String> regions;

}
