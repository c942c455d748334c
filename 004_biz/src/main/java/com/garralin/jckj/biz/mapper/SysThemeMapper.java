package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysTheme;
import com.github.yulichang.base.MPJBaseMapper;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 主题风格设置 Mapper 接口
 * </p>
 */
@Mapper
@Repository
public interface SysThemeMapper extends MPJBaseMapper<SysTheme> {

}
