/*
 * Service for role-to-subfunction links under a menu. The subfunctions related to a role come back
 * either as a flat list or as a tree. saveRoleSubFunctions stores a list of subfunction ids for
 * that role and menu.
 */
package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.entity.SysRoleSubfunction;
import com.garralin.jckj.biz.entity.SysSubFunction;

import java.util.List;

public interface SysRoleSubFunctionService extends IService<SysRoleSubfunction> {

    List<SysSubFunction> queryRelateSubFunctionList(String roleId, String menuId);

    List<SysSubFunction> queryRelateSubFunctionTree(String roleId, String menuId);

    void saveRoleSubFunctions(String roleId, String menuId, List<String> subFunctionIds);
}
