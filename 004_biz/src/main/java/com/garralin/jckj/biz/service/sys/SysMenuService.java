/*
 * Declares menu services over the SysMenu entity, inheriting the generic CRUD and deep-mapping
 * queries of MPJDeepService. The tree and list reads take a system ID and an Integer type. The
 * per-user reads take a system key instead.
 */
package com.garralin.jckj.biz.service.sys;

import com.garralin.jckj.biz.entity.SysMenu;
import com.github.yulichang.extension.mapping.base.MPJDeepService;

import java.util.HashMap;
import java.util.List;

public interface SysMenuService extends MPJDeepService<SysMenu> {
    
	/** 保存修改菜单*/
	void saveOrUp(SysMenu model) throws Exception;

	/** 根据系统ID获取菜单树*/
	List<SysMenu> queryMenuTree(String systemId,Integer type);

	/** 根据系统ID获取菜单列表*/
	List<SysMenu> queryMenuList(String systemId, Integer type);

	/** 删除菜单*/
	void deleteMenu(String menuId) throws Exception;

	/** 排序*/
	void sortUp(Integer direction, String menuId, String parentId,String systemId,Integer type) throws Exception;

	void setDefault(String id);

	List<SysMenu> queryUserMenusList(String systemKey, Integer type);

	List<SysMenu> queryUserMenuTree(String systemKey, Integer type);

	SysMenu queryMenuByKey(String menuKey, String systemId);

	void setIsolate(String menuId, String tenantId, boolean isolate);

	/**
	 * Returns an untyped HashMap keyed by String, so callers cast each value themselves.
	 */
	HashMap<String, Object> queryUserSystemMenus(String systemId, boolean byUser);

	/** 沿关联菜单找到注册该功能的菜单*/
	SysMenu queryRegisterMenu(String menuId);
}
