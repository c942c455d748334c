package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysBizManageOrganization;
import com.garralin.jckj.biz.entity.SysBizManageRegion;
import com.garralin.jckj.biz.entity.SysBizManageRole;
import com.garralin.jckj.biz.entity.SysManager;
import com.github.yulichang.base.MPJBaseMapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.MapKey;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 系统管理员mapper
 */
@Mapper
public interface SysManagerMapper extends MPJBaseMapper<SysManager> {
    /**
     * 通过子机构id查询被分配的机构
     * @param orgIds 机构id
     * @return
     */
    @MapKey("orgId")
    Map<String, SysBizManageOrganization> queryBindOrgsAuth(@Param("list") List<String> orgIds);

    /**
     * 通过子区域id查询被分配的区域
     * @param regionIds 区域id
     * @return
     */
    @MapKey("regionid")
    Map<String, SysBizManageRegion> queryBindRegionsAuth(@Param("list") List<String> regionIds);

    /**
     * 通过角色id查询被分配
     * @param roleIds 角色id
     * @return
     */
    @MapKey("roleId")
    Map<String, SysBizManageRole> queryBindRolesAuth(@Param("list") List<String> roleIds);

    /**
     * 查询用户所管理的用户列表
     * @param userId 用户id
     * @return
     */
    List<String> findUserManager(@Param("userId") String userId, @Param("list") List<String> roleIds);
}
