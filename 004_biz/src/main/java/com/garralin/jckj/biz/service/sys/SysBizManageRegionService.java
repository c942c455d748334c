/*
 * Service for manager-to-region link records. It lists the regions bound to a manager and maps
 * link records by string key for a list of business ids. It binds regions given as one id string,
 * with a map of ManagerAuthDTO settings.
 */
package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.dto.ManagerAuthDTO;
import com.garralin.jckj.biz.entity.SysBizManageRegion;
import com.garralin.jckj.biz.entity.SysRegion;

import java.util.List;
import java.util.Map;

public interface SysBizManageRegionService extends IService<SysBizManageRegion> {

    List<SysRegion> queryBindRegions(String managerId);

    Map<String, SysBizManageRegion> queryBindRegionsAuth(List<String> bizIds);

    void bindRegions(String managerId, String regionIds, Map<String, ManagerAuthDTO> dtoMap);
}
