/*
 * Each management scope is held as an ID list with a matching name list. Lombok supplies a builder
 * plus no-arg and all-args constructors, and the all-args constructor takes the fields in
 * declaration order.
 */
package com.garralin.jckj.biz.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 业务管理员及其管理范围：行政区、组织、角色和应用的ID及名称
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UserManageVO {
    private String userid;
    private String name;
    private String account;
    private List<String> regions;
    private List<String> regionNames;
    private List<String> orgs;
    private List<String> orgNames;
    private List<String> roles;
    private List<String> roleNames;
    private List<String> appIds;
    private List<String> appNames;
}
