/*
 * Inherited MPJBaseMapper methods supply SysUserSecurity CRUD and join queries; no own methods are
 * declared.
 */
package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysUserSecurity;
import com.github.yulichang.base.MPJBaseMapper;

import org.springframework.stereotype.Repository;

@Repository
public interface SysUserSecurityMapper extends MPJBaseMapper<SysUserSecurity> {
}
