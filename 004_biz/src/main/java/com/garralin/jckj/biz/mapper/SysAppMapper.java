/*
 * MyBatis-Plus mapper for SysApp that relies only on the inherited single-table CRUD methods.
 */
package com.garralin.jckj.biz.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.jckj.biz.entity.SysApp;

public interface SysAppMapper extends BaseMapper<SysApp> {
}
