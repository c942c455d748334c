/*
 * Keeps track of which sub-functions each role may use under a menu. A read joins sub-functions to
 * their role links, filters them by comma-separated role and menu ids, and then drops any
 * sub-function that has children, so only leaves remain. The tree variant passes that leaf list to
 * the sub-function service to build a tree. A save replaces a role's links for one menu by
 * deleting them and then batch-inserting the new set.
 */
package com.garralin.jckj.biz.service.sys.impl;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.jckj.biz.entity.SysRoleSubfunction;
import com.garralin.jckj.biz.entity.SysSubFunction;
import com.garralin.jckj.biz.mapper.SysRoleSubfunctionMapper;
import com.garralin.jckj.biz.mapper.SysSubFunctionMapper;
import com.garralin.jckj.biz.service.sys.SysRoleSubFunctionService;
import com.garralin.jckj.biz.service.sys.SysSubFunctionService;
import com.github.yulichang.toolkit.MPJWrappers;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
* @Description:    角色与子菜单对应关系
 */
@Service
public class SysRoleSubfunctionServiceImpl extends ServiceImpl<SysRoleSubfunctionMapper, SysRoleSubfunction> implements SysRoleSubFunctionService {

    @Autowired
    private SysSubFunctionService sysSubFunctionService;
    @Autowired
    private SysSubFunctionMapper sysSubFunctionMapper;

    @Override
    public List<SysSubFunction> queryRelateSubFunctionList(String roleId, String menuId) {
        // A value like "r1,r2" becomes two ids. A null or empty value yields null, and the
        // matching in-condition below is then skipped, so that column is not filtered at all.
        List<String> roleIds = ObjectUtil.isEmpty(roleId) ? null : Arrays.asList(roleId.split(","));
        List<String> menuIds = ObjectUtil.isEmpty(menuId) ? null : Arrays.asList(menuId.split(","));

        MPJLambdaWrapper<SysSubFunction> wrapper = MPJWrappers.lambdaJoin();
        wrapper.leftJoin(SysRoleSubfunction.class, SysRoleSubfunction::getSubfunctionid, SysSubFunction::getId);
        wrapper.in(ObjectUtil.isNotEmpty(roleIds), SysRoleSubfunction::getRoleid, roleIds);
        wrapper.in(ObjectUtil.isNotEmpty(menuIds), SysRoleSubfunction::getMenuId, menuIds);
        // Without distinct, a sub-function linked to several matching roles would appear once per
        // link.
        wrapper.distinct();
        List<SysSubFunction> sysSubFunctions = sysSubFunctionMapper.selectJoinList(SysSubFunction.class, wrapper);
        // Returning here also keeps the next query from getting an empty in-list.
        if(sysSubFunctions.isEmpty()) {
            return sysSubFunctions;
        }

        // 只展示末级功能
        wrapper.clear();
        wrapper.in(SysSubFunction::getPid, sysSubFunctions.stream().map(SysSubFunction::getId).collect(Collectors.toList()));
        List<String> pIds = sysSubFunctionMapper.selectList(wrapper).stream().map(SysSubFunction::getPid).collect(Collectors.toList());
        // The parent test looks at every sub-function in the table, not only the ones found. If A
        // is found and any row has pid A, A is dropped even when that child is not linked to the
        // role.
        sysSubFunctions.removeIf(f -> pIds.contains(f.getId()));
        return sysSubFunctions;
    }

    @Override
    public List<SysSubFunction> queryRelateSubFunctionTree(String roleId, String menuId) {
        List<SysSubFunction> list = queryRelateSubFunctionList(roleId, menuId);
        // The tree is built from the leaf-only list returned above.
        return sysSubFunctionService.queryTree(list);
    }

    @Override
    public void saveRoleSubFunctions(String roleId, String menuId, List<String> subFunctionIds) {
        // 删除以前配置
         remove(Wrappers.lambdaQuery(SysRoleSubfunction.class)
                .eq(SysRoleSubfunction::getRoleid, roleId)
                 .eq(SysRoleSubfunction::getMenuId, menuId));

        // 保存新配置
        if(subFunctionIds == null || subFunctionIds.isEmpty()) {
            return;
        }
        List<SysRoleSubfunction> sysRoleSubfunctions = new ArrayList<>();
        for(String subFunctionId : subFunctionIds)
        {
            SysRoleSubfunction roleSubfunction = new SysRoleSubfunction();
            roleSubfunction.setSubfunctionid(subFunctionId);
            roleSubfunction.setRoleid(roleId);
            roleSubfunction.setMenuId(menuId);
            sysRoleSubfunctions.add(roleSubfunction);
        }
        this.saveBatch(sysRoleSubfunctions);
    }
}
