/*
 * Reads and replaces the region bindings of business-management records, where each binding holds
 * readable, manageable and allocatable flags. queryBindRegions joins regions to the binding table
 * in a single query. It then overlays flags from the map returned by queryBindRegionsAuth, which
 * delegates to SysManagerMapper. bindRegions deletes all binding rows for one business id and
 * inserts one row per region id. Each row takes its flags from the caller's map, or defaults them
 * to 1.
 */
package com.garralin.jckj.biz.service.sys.impl;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.biz.dto.ManagerAuthDTO;
import com.garralin.jckj.biz.entity.SysBizManageRegion;
import com.garralin.jckj.biz.entity.SysRegion;
import com.garralin.jckj.biz.mapper.SysBizManageRegionMapper;
import com.garralin.jckj.biz.mapper.SysManagerMapper;
import com.garralin.jckj.biz.service.sys.SysBizManageRegionService;
import com.garralin.jckj.biz.service.sys.SysRegionService;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.toolkit.MPJWrappers;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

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
public class SysBizManageRegionServiceImpl extends MPJBaseServiceImpl<SysBizManageRegionMapper, SysBizManageRegion> implements SysBizManageRegionService {

    /**
     * Runs the joined region query built in queryBindRegions.
     */
    @Autowired
    SysRegionService sysRegionService;

    /**
     * Supplies the permission map that is looked up by region id.
     */
    @Autowired
    SysManagerMapper sysManagerMapper;

    /**
     * 根据业务表ID查询绑定的行政区域
     *
     * @param bizManageId 业务表ID
     * @return
     */
    @Override
    public List<SysRegion> queryBindRegions(String bizManageId) {
        try {
            // Empty input or a lone comma returns an empty list and runs no query.
            if (ObjectUtil.isEmpty(bizManageId) || ObjectUtil.equal(",", bizManageId)) {
                return Collections.emptyList();
            }
            List<String> bizIds = Arrays.asList(bizManageId.split(","));
            MPJLambdaWrapper<SysRegion> queryWrapper = MPJWrappers.lambdaJoin();
            queryWrapper.leftJoin(SysBizManageRegion.class, SysBizManageRegion::getRegionid, SysRegion::getId);
            // The IN test is on the joined binding column, so despite the left join only regions
            // that have a matching binding row for one of the ids come back.
            queryWrapper.in(SysBizManageRegion::getBizManageId, bizIds);
            // Without this, a region bound to several of the given ids would come back once per
            // binding.
            queryWrapper.distinct();
            List<SysRegion> regions = sysRegionService.list(queryWrapper);
            // The permission query runs only when at least one region was found.
            if (ObjectUtil.isNotEmpty(regions)) {
                Map<String, SysBizManageRegion> map = queryBindRegionsAuth(bizIds);
                regions.forEach(r -> {
                    // Lookups use the region id, and a region missing from the map keeps whatever
                    // flag values the region query left on it.
                    SysBizManageRegion manageRegion = map.get(r.getId());
                    if (ObjectUtil.isNotEmpty(manageRegion)) {
                        r.setAllocatable(manageRegion.getAllocatable());
                        r.setManageable(manageRegion.getManageable());
                        r.setReadable(manageRegion.getReadable());
                    }
                });
            }
            return regions;
        } catch (Exception e) {
            // The cause is logged here and then rethrown wrapped in ServiceException.
            log.error("", e);
            throw new ServiceException(e);
        }
    }

    @Override
    public Map<String, SysBizManageRegion> queryBindRegionsAuth(List<String> bizIds) {
        return sysManagerMapper.queryBindRegionsAuth(bizIds);
    }

    /**
     * 批量绑定行政区域与业务表关联
     *
     * @param bizManageId
     * @param regionIds
     * @param map
     */
    @Override
    public void bindRegions(String bizManageId, String regionIds, Map<String, ManagerAuthDTO> map) {
        LambdaQueryWrapper<SysBizManageRegion> bindWrapper = Wrappers.lambdaQuery();
        bindWrapper.eq(SysBizManageRegion::getBizManageId, bizManageId);
        // Removal runs first, so a blank regionIds leaves this business id with no region bindings
        // at all.
        this.remove(bindWrapper);
        if (StrUtil.isBlank(regionIds)) {
            return;
        }
        List<String> idList = Arrays.asList(regionIds.split(","));
        List<SysBizManageRegion> bizManageRegions = new ArrayList<>();
        for (String id : idList) {
            SysBizManageRegion bizManageRegion = new SysBizManageRegion();
            bizManageRegion.setRegionid(id);
            bizManageRegion.setBizManageId(bizManageId);
            // For regionIds "r1,r2" with a map containing only r1, r1 takes the caller's flags and
            // r2 the defaults; a null map defaults both.
            if (map != null && map.containsKey(id)) {
                ManagerAuthDTO auth = map.get(id);
                bizManageRegion.setReadable(auth.getReadable());
                bizManageRegion.setManageable(auth.getManageable());
                bizManageRegion.setAllocatable(auth.getAllocatable());
            } else {
                bizManageRegion.setReadable(1);
                bizManageRegion.setManageable(1);
                bizManageRegion.setAllocatable(1);
            }
            bizManageRegions.add(bizManageRegion);
        }
        // All new rows go in a single batch insert after the old ones are gone; a repeated id
        // yields a repeated row.
        this.saveBatch(bizManageRegions);
    }

}
