/*
 * Keeps the links between users and administrative regions. A user's regions are replaced as a
 * whole, links are inserted in batches, and a set of users can be detached from one region.
 */
package com.garralin.jckj.biz.service.sys.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.jckj.biz.entity.SysUserRegion;
import com.garralin.jckj.biz.mapper.SysUserRegionMapper;
import com.garralin.jckj.biz.service.sys.SysUserRegionService;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 用户行政区关联表 服务实现类
 * </p>
 */
@Service
public class SysUserRegionServiceImpl extends ServiceImpl<SysUserRegionMapper, SysUserRegion> implements SysUserRegionService {

    @Override
    public void updateUserRegions(String userId, List<String> regionIds) {
        // All existing links of the user are deleted first, so a null or empty list leaves the
        // user with no regions.
        this.remove(Wrappers.lambdaQuery(SysUserRegion.class).eq(SysUserRegion::getUserid, userId));
        if (regionIds != null) {
            saveBatch(regionIds.stream().map(regionId -> {
                SysUserRegion userRegion = new SysUserRegion();
                userRegion.setUserid(userId);
                userRegion.setRegionid(regionId);
                return userRegion;
            }).collect(Collectors.toList()));
        }
    }

    @Override
    public void saveBatch(List<SysUserRegion> userRegions) {
        // Uses the IService default batch size constant, so large lists are flushed in several
        // JDBC batches.
        this.saveBatch(userRegions, DEFAULT_BATCH_SIZE);
    }

    @Override
    public void removeByRegionUserIds(String regionId, List<String> userIds) {
        // Only rows that match both this region and one of the listed users are removed.
        this.remove(Wrappers.lambdaQuery(SysUserRegion.class).eq(SysUserRegion::getRegionid, regionId).in(SysUserRegion::getUserid, userIds));
    }
}
