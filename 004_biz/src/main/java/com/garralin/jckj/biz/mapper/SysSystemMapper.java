package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysSystem;
import com.github.yulichang.base.MPJBaseMapper;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 系统管理
 * </p>
 */
@Mapper
@Repository
public interface SysSystemMapper extends MPJBaseMapper<SysSystem> {
}
