/*
 * Mapper for SysSystemIntenalRole with inherited MPJBaseMapper CRUD plus one query,
 * selectRoleMenusFromTpRole. That query binds its arguments under the names systemId, tpRoles and
 * roles for its mapped statement and returns SysRoleTplDTO rows.
 */
package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.dto.SysRoleTplDTO;
import com.garralin.jckj.biz.entity.SysSystemIntenalRole;
import com.github.yulichang.base.MPJBaseMapper;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface SysSystemIntenalRoleMapper extends MPJBaseMapper<SysSystemIntenalRole> {
    /**
     * 角色到其它系统模板
     *
     * @param systemId 系统id
     * @param tpRoles  角色列表
     * @return 返回集合
     */
    List<SysRoleTplDTO> selectRoleMenusFromTpRole(@Param("systemId") String systemId, @Param("tpRoles") Collection<String> tpRoles, @Param("roles") Collection<String> roles);
}
