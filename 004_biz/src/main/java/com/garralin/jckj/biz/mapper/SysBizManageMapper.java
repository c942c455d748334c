/*
 * MyBatis mapper for SysBizManage; its CRUD and join queries come from the inherited
 * MPJBaseMapper.
 */
package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysBizManage;
import com.github.yulichang.base.MPJBaseMapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SysBizManageMapper extends MPJBaseMapper<SysBizManage> {
}
