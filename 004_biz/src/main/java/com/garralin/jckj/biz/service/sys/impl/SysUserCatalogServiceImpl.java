/*
 * Records which user catalogs (user types) each user holds, one row per user and catalog pair, and
 * answers lookups in both directions: a user's highest catalog, and the users holding a given
 * catalog. Saving reuses the existing row for the same pair, so repeated saves update that row
 * rather than add another.
 */
package com.garralin.jckj.biz.service.sys.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.jckj.biz.entity.SysUserCatalog;
import com.garralin.jckj.biz.mapper.SysUserCatalogMapper;
import com.garralin.jckj.biz.service.sys.SysUserCatalogService;
import com.garralin.sso.client.enums.RoleLevelEnum;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 用户目录(用户类型) 服务实现类，一个用户可有多个目录
 * </p>
 */
@Service
public class SysUserCatalogServiceImpl extends ServiceImpl<SysUserCatalogMapper, SysUserCatalog> implements SysUserCatalogService {

    /**
     * 返回用户权限最高的目录，没有时为普通用户
     */
    @Override
    public Integer getUserCatalog(String userId) {
        // Maps each catalog value to its RoleLevelEnum level and keeps the one with the smallest
        // level; for example, values whose levels are 1 and 3 give the level-1 catalog. With no
        // rows, the common user value is returned.
        return this.list(Wrappers.lambdaQuery(SysUserCatalog.class).eq(SysUserCatalog::getUserid, userId)).stream()
                .map(SysUserCatalog::getUserCatalog)
                .min(Comparator.comparingInt(c -> RoleLevelEnum.getEnumByValue(c).getLevel()))
                .orElse(RoleLevelEnum.commonUser.getValue());
    }

    @Override
    public void saveOrUp(SysUserCatalog userCatalog) {
        // Looks for a row with the same user and catalog; throwEx false returns one row if several
        // exist.
        SysUserCatalog old = this.getOne(Wrappers.lambdaQuery(SysUserCatalog.class)
                .eq(SysUserCatalog::getUserid, userCatalog.getUserid())
                .eq(SysUserCatalog::getUserCatalog, userCatalog.getUserCatalog()), false);
        if (old != null) {
            // Adopting the old id makes saveOrUpdate update that row instead of inserting a second
            // one for the pair.
            userCatalog.setId(old.getId());
        }
        this.saveOrUpdate(userCatalog);
    }

    @Override
    public List<String> getUserIdByCatalog(RoleLevelEnum roleCatalog) {
        // distinct keeps each user once even if several rows name the same user and catalog.
        return this.list(Wrappers.lambdaQuery(SysUserCatalog.class).eq(SysUserCatalog::getUserCatalog, roleCatalog.getValue()))
                .stream().map(SysUserCatalog::getUserid).distinct().collect(Collectors.toList());
    }

    @Override
    public void deleteByUserId(String userId, RoleLevelEnum roleCatalog) {
        // Removes only the given catalog; the user's other catalogs stay.
        this.remove(Wrappers.lambdaQuery(SysUserCatalog.class).eq(SysUserCatalog::getUserid, userId)
                .eq(SysUserCatalog::getUserCatalog, roleCatalog.getValue()));
    }
}
