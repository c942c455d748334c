/*
 * Mapper for SysRegion that adds region lookups to the inherited MPJBaseMapper CRUD. They find a
 * user's regions and a region's related levels, keyed either by region code or by id.
 */
package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysRegion;
import com.github.yulichang.base.MPJBaseMapper;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface SysRegionMapper extends MPJBaseMapper<SysRegion> {

    /**
     * 查询用户管辖行政区划
     * @param userId 用户id
     * @return
     */
    List<SysRegion> queryUserRegions(String userId);

    /**
     * 根据code查询区域以及所有的子层级数据
     *
     * @param code
     * @return
     */
    List<SysRegion> getRegionListByCode(String code);

    /**
     * Id-keyed counterpart of getRegionListByCode.
     */
    List<SysRegion> getRegionListById(String id);

    /**
     * 根据code获取当前code下所有的上层
     *
     * @param code
     * @return
     */
    List<SysRegion> getAllParentRegion(String code);

    /**
     * Id-keyed counterpart of getAllParentRegion.
     */
    List<SysRegion> getAllParentRegionById(String id);
}
