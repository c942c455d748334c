/*
 * MyBatis @Mapper for UserManageRange that adds nothing to the methods it inherits from
 * MPJBaseMapper.
 */
package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.UserManageRange;
import com.github.yulichang.base.MPJBaseMapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface UserManageRangeMapper extends MPJBaseMapper<UserManageRange> {
}
