/*
 * Keeps the set of organizations bound to a tenant. queryBindOrgs joins link rows to organization
 * records. Both bindOrgs overloads replace the tenant's link rows wholesale. The string form
 * splits a comma list into ids and passes them to the list form.
 */
package com.garralin.jckj.biz.service.sys.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysTenantOrganization;
import com.garralin.jckj.biz.mapper.SysOrganizationMapper;
import com.garralin.jckj.biz.mapper.SysTenantOrganizationMapper;
import com.garralin.jckj.biz.service.sys.SysTenantOrganizationService;
import com.github.yulichang.toolkit.MPJWrappers;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 租户组织关联 服务实现类
 * </p>
 */
@Service
public class SysTenantOrganizationServiceImpl extends ServiceImpl<SysTenantOrganizationMapper, SysTenantOrganization> implements SysTenantOrganizationService {

    @Autowired
    private SysOrganizationMapper sysOrganizationMapper;

    @Override
    public List<SysOrganization> queryBindOrgs(String tenantId) {
        MPJLambdaWrapper<SysOrganization> queryWrapper = MPJWrappers.lambdaJoin();
        queryWrapper.selectAll(SysOrganization.class);
        // Link rows whose organization no longer exists produce no result because of the inner
        // join.
        queryWrapper.innerJoin(SysTenantOrganization.class, SysTenantOrganization::getOrgid, SysOrganization::getId);
        queryWrapper.eq(SysTenantOrganization::getTenantid, tenantId);
        return sysOrganizationMapper.selectJoinList(SysOrganization.class, queryWrapper);
    }

    @Override
    public void bindOrgs(String tenantId, List<String> ids) {
        //先清除租户原有的组织，再保存新的
        this.remove(Wrappers.lambdaQuery(SysTenantOrganization.class).eq(SysTenantOrganization::getTenantid, tenantId));
        // Ids are saved as given, so a repeated id produces two link rows.
        List<SysTenantOrganization> tenantOrgs = ids.stream().map(id -> {
            SysTenantOrganization tenantOrg = new SysTenantOrganization();
            tenantOrg.setTenantid(tenantId);
            tenantOrg.setOrgid(id);
            return tenantOrg;
        }).collect(Collectors.toList());
        // Saving comes after the removal; an empty list therefore leaves the tenant with no
        // organizations.
        this.saveBatch(tenantOrgs);
    }

    @Override
    public void bindOrgs(String tenantId, String ids) {
        // A blank string clears the tenant's bindings, and "o1,o2" binds o1 and o2. Parts are not
        // trimmed, so a space after a comma stays in the id.
        bindOrgs(tenantId, StrUtil.isBlank(ids) ? new ArrayList<>() : Arrays.asList(ids.split(",")));
    }
}
