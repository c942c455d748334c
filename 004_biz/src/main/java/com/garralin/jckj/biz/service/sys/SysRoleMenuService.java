/*
 * Declares how roles link to menus and to sub-functions, each link scoped by role and system, on
 * top of MyBatis-Plus IService CRUD.
 */
package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.entity.SysMenu;
import com.garralin.jckj.biz.entity.SysRoleMenu;
import com.garralin.jckj.biz.entity.SysSubFunction;

import java.util.List;

public interface SysRoleMenuService extends IService<SysRoleMenu> {

    List<SysMenu> queryRelateMenus(String roleId, String systemId);
    
	/**
	 * Unlike the other methods, this one is scoped by server key, not by system ID.
	 */
	List<SysSubFunction> queryRelateSubFunctions(String roleId, String serverKey);

	void saveRoleMenus(String roleId, String systemId, List<String> menusChecked);
	
	void saveRoleSubFunctions(String roleId, String systemId, List<String> subFunctionsChecked);

	void removeRelateMenus(String roleId, String systemId);
}
