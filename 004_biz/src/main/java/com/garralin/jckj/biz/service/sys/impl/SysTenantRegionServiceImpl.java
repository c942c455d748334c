/*
 * Maintains the links between a tenant and administrative regions, and reads a tenant's regions
 * back as full region records. Binding replaces the tenant's whole set: the existing link rows are
 * deleted, then one row is inserted for each given id. The string overload splits a
 * comma-separated list and passes it to the list overload, so both paths share the same
 * delete-then-insert sequence.
 */
package com.garralin.jckj.biz.service.sys.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.jckj.biz.entity.SysRegion;
import com.garralin.jckj.biz.entity.SysTenantRegion;
import com.garralin.jckj.biz.mapper.SysRegionMapper;
import com.garralin.jckj.biz.mapper.SysTenantRegionMapper;
import com.garralin.jckj.biz.service.sys.SysTenantRegionService;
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
 * 租户行政区关联 服务实现类
 * </p>
 */
@Service
public class SysTenantRegionServiceImpl extends ServiceImpl<SysTenantRegionMapper, SysTenantRegion> implements SysTenantRegionService {

    @Autowired
    private SysRegionMapper sysRegionMapper;

    @Override
    public List<SysRegion> queryBindRegions(String tenantId) {
        // Inner join from region to tenant-region on region id, filtered by tenant, so only
        // regions that have a link row for this tenant come back; a tenant with no links gets an
        // empty list.
        MPJLambdaWrapper<SysRegion> queryWrapper = MPJWrappers.lambdaJoin();
        queryWrapper.selectAll(SysRegion.class);
        queryWrapper.innerJoin(SysTenantRegion.class, SysTenantRegion::getRegionid, SysRegion::getId);
        queryWrapper.eq(SysTenantRegion::getTenantid, tenantId);
        return sysRegionMapper.selectJoinList(SysRegion.class, queryWrapper);
    }

    @Override
    public void bindRegions(String tenantId, List<String> ids) {
        //先清除租户原有的行政区，再保存新的
        this.remove(Wrappers.lambdaQuery(SysTenantRegion.class).eq(SysTenantRegion::getTenantid, tenantId));
        // Each id becomes a link row carrying only the tenant and the region; the ids are not
        // checked against the region table here.
        List<SysTenantRegion> tenantRegions = ids.stream().map(id -> {
            SysTenantRegion tenantRegion = new SysTenantRegion();
            tenantRegion.setTenantid(tenantId);
            tenantRegion.setRegionid(id);
            return tenantRegion;
        }).collect(Collectors.toList());
        this.saveBatch(tenantRegions);
    }

    @Override
    public void bindRegions(String tenantId, String ids) {
        // A blank string becomes an empty list, so the call only clears the tenant's regions;
        // "r1,r2" becomes two link rows.
        bindRegions(tenantId, StrUtil.isBlank(ids) ? new ArrayList<>() : Arrays.asList(ids.split(",")));
    }
}
