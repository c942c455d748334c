package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysMenuPath;
import com.github.yulichang.base.MPJBaseMapper;

import org.apache.ibatis.annotations.Mapper;

/**
* <p>
    * 菜单授权表 Mapper 接口
    * </p>
*/
@Mapper
public interface SysMenuPathMapper extends MPJBaseMapper<SysMenuPath> {

}
