/*
 * Declares region lookups on top of MyBatis-Plus IService<SysXzqRegion>: a flat list and a tree,
 * both filtered by a name string.
 */
package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.entity.SysXzqRegion;

import java.util.List;

/**
 * <p>
 * - 服务类
 * </p>
 *
 */
public interface SysXzqRegionService extends IService<SysXzqRegion> {

    List<SysXzqRegion> queryList(String name) throws Exception;

    List<SysXzqRegion> queryRegionTree(String name) throws Exception;
}
