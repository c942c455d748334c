package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysUserCatalog;
import com.github.yulichang.base.MPJBaseMapper;

/**
 * 用户目录关联
 *
 */
public interface SysUserCatalogMapper extends MPJBaseMapper<SysUserCatalog> {

}
