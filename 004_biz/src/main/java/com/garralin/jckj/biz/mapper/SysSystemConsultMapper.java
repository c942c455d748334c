/*
 * MyBatis mapper for SysSystemConsult that declares no methods of its own beyond the inherited
 * MPJBaseMapper ones.
 */
package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysSystemConsult;
import com.github.yulichang.base.MPJBaseMapper;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Repository
@Mapper
public interface SysSystemConsultMapper extends MPJBaseMapper<SysSystemConsult> {
}
