package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysRole;
import com.garralin.jckj.biz.vo.SysRoleVO;
import com.github.yulichang.base.MPJBaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 角色表 Mapper 接口
 * </p>
 */
@Mapper
@Repository
public interface SysRoleMapper extends MPJBaseMapper<SysRole> {

    /**
     * 角色列表
     *
     * @param userId
     * @return
     */
    List<SysRole> queryUserRoles(String userId);

    /**
     * 根据角色查询父级角色列表
     *
     * @param roleId
     * @return
     */
    List<SysRole> getAllParentRole(String roleId);

    /**
     * 所有者权限转移 根据用户查询角色列表修改上级ID
     *
     * @param managerid
     * @return
     */
    int updateManagerid(@Param("id") String id, @Param("managerid") String managerid);

    /**
     * 用户的角色信息
     *
     * @param userId
     * @return
     */
    List<SysRoleVO> getSysRoleVO(String userId);
}
