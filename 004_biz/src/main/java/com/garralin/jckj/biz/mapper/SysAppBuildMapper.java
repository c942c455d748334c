/*
 * MyBatis-Plus mapper that gives SysAppBuild the inherited single-table CRUD methods, with no join
 * support.
 */
package com.garralin.jckj.biz.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.jckj.biz.entity.SysAppBuild;

public interface SysAppBuildMapper extends BaseMapper<SysAppBuild> {
}
