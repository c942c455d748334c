package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysGroup;
import com.github.yulichang.base.MPJBaseMapper;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 分组 Mapper 接口
 * </p>
 */
@Mapper
@Component("SysGroupMapper")
public interface SysGroupMapper extends MPJBaseMapper<SysGroup> {

}
