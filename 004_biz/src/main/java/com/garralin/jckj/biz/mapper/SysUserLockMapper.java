/*
 * MyBatis-Plus mapper for SysUserLock rows, adding updateLockInfoById, which takes a username and
 * returns an int.
 */
package com.garralin.jckj.biz.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.jckj.biz.entity.SysUserLock;

import org.apache.ibatis.annotations.Param;

public interface SysUserLockMapper extends BaseMapper<SysUserLock> {
    int updateLockInfoById(@Param("username") String username);
}
