package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysMenu;
import com.github.yulichang.base.MPJBaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 菜单表 Mapper 接口
 * </p>
 */
@Mapper
public interface SysMenuMapper extends MPJBaseMapper<SysMenu> {
    /**
     * 查询用户所拥有的包含权限菜单
     * @param userId
     * @param systemId
     * @return
     */
    List<SysMenu> queryUserSystemMenuByRole(@Param("userId") String userId,@Param("systemId") String systemId,@Param("group") int group);
}
