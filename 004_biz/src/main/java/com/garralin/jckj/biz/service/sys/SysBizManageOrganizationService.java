/*
 * Service for manager-to-organization link records. It lists the organizations bound to a manager
 * and maps link records by string key for a list of business ids. It binds organizations given as
 * one id string, with a map of ManagerAuthDTO settings.
 */
package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.dto.ManagerAuthDTO;
import com.garralin.jckj.biz.entity.SysBizManageOrganization;
import com.garralin.jckj.biz.entity.SysOrganization;

import java.util.List;
import java.util.Map;

public interface SysBizManageOrganizationService extends IService<SysBizManageOrganization> {

    List<SysOrganization> queryBindOrgs(String managerId);

    Map<String, SysBizManageOrganization> queryBindOrgsAuth(List<String> bizIds);

    void bindOrgs(String managerId, String orgIds, Map<String, ManagerAuthDTO> dtoMap);
}
