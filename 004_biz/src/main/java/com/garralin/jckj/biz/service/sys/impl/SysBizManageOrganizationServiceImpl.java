/*
 * Reads and replaces the organization bindings of business-management records, where each binding
 * carries readable, manageable and allocatable flags. queryBindOrgs gets the permission map from
 * queryBindOrgsAuth, which delegates to SysManagerMapper. It then loads each organization in that
 * map's key set through the organization service and copies the flags onto it. bindOrgs works the
 * other way: it deletes every existing binding row for one business id, then writes a fresh row
 * per organization id. Each row takes its flags from the caller's map or gets a default.
 */
package com.garralin.jckj.biz.service.sys.impl;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.biz.dto.ManagerAuthDTO;
import com.garralin.jckj.biz.entity.SysBizManageOrganization;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.mapper.SysBizManageOrganizationMapper;
import com.garralin.jckj.biz.mapper.SysManagerMapper;
import com.garralin.jckj.biz.service.dev.unity.IUnityOrganizationService;
import com.garralin.jckj.biz.service.sys.SysBizManageOrganizationService;
import com.github.yulichang.base.MPJBaseServiceImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 */
@Service
public class SysBizManageOrganizationServiceImpl extends MPJBaseServiceImpl<SysBizManageOrganizationMapper, SysBizManageOrganization> implements SysBizManageOrganizationService {

    /**
     * Loads each bound organization, using the ids taken from the permission map's keys.
     */
    @Autowired
    IUnityOrganizationService organizationService;

    /**
     * Supplies the per-organization permission map used by queryBindOrgsAuth.
     */
    @Autowired
    SysManagerMapper sysManagerMapper;

    /**
     * 根据业务表ID查询绑定的组织机构
     *
     * @param bizManageId 业务表ID
     * @return
     */
    @Override
    public List<SysOrganization> queryBindOrgs(String bizManageId) {
        try {
            // Null or empty input and a lone comma yield an empty list without touching the
            // database.
            if (ObjectUtil.isEmpty(bizManageId) || ObjectUtil.equal(",", bizManageId)) {
                return Collections.emptyList();
            }
            List<SysOrganization> orgs = new ArrayList<>();
            // Several business ids may be passed at once, so "b1,b2" becomes two ids that are
            // looked up together in one map query.
            List<String> bizIds = Arrays.asList(bizManageId.split(","));
            Map<String, SysBizManageOrganization> map = queryBindOrgsAuth(bizIds);
            if (ObjectUtil.isNotEmpty(map)) {
                // Keys are treated as organization ids, and there is one map entry per key, so
                // each organization appears at most once in the result.
                for (String orgId : map.keySet()) {
                    SysOrganization sysOrganization =
                            organizationService.findOneById(orgId, "");
                    // An id with no organization record is skipped, so the list can be shorter
                    // than the map.
                    if (sysOrganization != null) {
                        SysBizManageOrganization manageOrganization = map.get(orgId);
                        sysOrganization.setAllocatable(manageOrganization.getAllocatable());
                        sysOrganization.setManageable(manageOrganization.getManageable());
                        sysOrganization.setReadable(manageOrganization.getReadable());
                        // Children are cleared so that each returned organization stands alone
                        // instead of carrying its subtree.
                        sysOrganization.setChildren(null);
                        orgs.add(sysOrganization);
                    }
                }
            }
            return orgs;
        } catch (Exception e) {
            // Any failure, including one from the per-id lookups, is rethrown wrapped in
            // ServiceException.
            throw new ServiceException(e);
        }
    }

    @Override
    public Map<String, SysBizManageOrganization> queryBindOrgsAuth(List<String> bizIds) {
        return sysManagerMapper.queryBindOrgsAuth(bizIds);
    }

    /**
     * 批量绑定组织机构与业务表关联
     *
     * @param bizManageId
     * @param orgIds
     * @param map
     */
    @Override
    public void bindOrgs(String bizManageId, String orgIds, Map<String, ManagerAuthDTO> map) {
        LambdaQueryWrapper<SysBizManageOrganization> bindWrapper = Wrappers.lambdaQuery();
        bindWrapper.eq(SysBizManageOrganization::getBizManageId, bizManageId);
        // Existing bindings are removed before the blank check, so a blank orgIds clears every
        // binding for this business id and stores nothing.
        this.remove(bindWrapper);
        if (StrUtil.isBlank(orgIds)) {
            return;
        }
        List<String> orgIdList = Arrays.asList(orgIds.split(","));
        List<SysBizManageOrganization> bizManageOrganizations = new ArrayList<>();
        for (String orgId : orgIdList) {
            SysBizManageOrganization bizManageOrganization = new SysBizManageOrganization();
            bizManageOrganization.setOrgId(orgId);
            bizManageOrganization.setBizManageId(bizManageId);
            // With orgIds "o1,o2" and a map holding only o1, o1 gets the caller's three flags and
            // o2 falls to the default below; a null map defaults every row.
            if (map != null && map.containsKey(orgId)) {
                ManagerAuthDTO auth = map.get(orgId);
                bizManageOrganization.setReadable(auth.getReadable());
                bizManageOrganization.setManageable(auth.getManageable());
                bizManageOrganization.setAllocatable(auth.getAllocatable());
            } else {
                // Organizations not listed in the map get all three flags set to 1.
                bizManageOrganization.setReadable(1);
                bizManageOrganization.setManageable(1);
                bizManageOrganization.setAllocatable(1);
            }
            bizManageOrganizations.add(bizManageOrganization);
        }
        // One batch insert writes every row, and an id repeated in orgIds produces a repeated row.
        this.saveBatch(bizManageOrganizations);
    }


}
