package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysBizManageRegion;
import com.github.yulichang.base.MPJBaseMapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * 系统管理区域关系mapper
 */
@Mapper
public interface SysBizManageRegionMapper extends MPJBaseMapper<SysBizManageRegion> {
}
