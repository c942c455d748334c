/*
 * Maintains which sub-functions a tenant has bound under a menu, stored as one
 * SysTenantSubFunction row per tenant, menu and sub-function. Binding replaces the whole set for a
 * tenant and menu pair, and passes the same ids to the tenant's default role when the tenant has
 * one. Querying returns the bound set minus any entry that is the parent of another sub-function.
 */
package com.garralin.jckj.biz.service.sys.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.jckj.biz.entity.SysSubFunction;
import com.garralin.jckj.biz.entity.SysTenant;
import com.garralin.jckj.biz.entity.SysTenantSubFunction;
import com.garralin.jckj.biz.mapper.SysSubFunctionMapper;
import com.garralin.jckj.biz.mapper.SysTenantMapper;
import com.garralin.jckj.biz.mapper.SysTenantSubfunctionMapper;
import com.garralin.jckj.biz.service.sys.SysRoleSubFunctionService;
import com.garralin.jckj.biz.service.sys.SysRoleSystemService;
import com.garralin.jckj.biz.service.sys.SysTenantSubFunctionService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysTenantSubFunctionServiceImpl extends ServiceImpl<SysTenantSubfunctionMapper, SysTenantSubFunction> implements SysTenantSubFunctionService {
    @Autowired
    private SysTenantMapper sysTenantMapper;
    @Autowired
    SysRoleSystemService sysRoleSystemService;
    @Autowired
    SysRoleSubFunctionService sysRoleSubFunctionService;
    @Autowired
    SysSubFunctionMapper sysSubFunctionMapper;
    @Override
    public void bindSubFunctions(String tenantId, String menuId, String subFunctionIds) {
        // The ids arrive comma-joined, so "a,b,c" gives three entries; Arrays.asList returns a
        // fixed-size list, which is only read here.
        List<String> idArr = Arrays.asList(subFunctionIds.split(","));
        LambdaQueryWrapper<SysTenantSubFunction> menuWrapper = Wrappers.lambdaQuery();
        // The two conditions match every existing binding of this tenant under this menu, whatever
        // the sub-function, so the remove below clears the old set before the new one is written.
        menuWrapper.eq(SysTenantSubFunction::getTenantid, tenantId);
        menuWrapper.eq(SysTenantSubFunction::getMenuid, menuId);
        //同时更新默认角色的菜单绑定
        SysTenant sysTenant  = sysTenantMapper.selectById(tenantId);
        // The default role is synced only when the tenant's default role id is not blank, and it
        // receives the same id list.
        if(StrUtil.isNotBlank(sysTenant.getDefaultRoleId())){
            sysRoleSubFunctionService.saveRoleSubFunctions(sysTenant.getDefaultRoleId(),menuId,idArr);
        }
        // Deleting before inserting makes the call a full replacement: ids left out of the new
        // list lose their binding, and repeating a call with the same list does not pile up extra
        // rows.
        this.remove(menuWrapper);
        List<SysTenantSubFunction> subFunctions = new ArrayList<>();
        for (String subFunctionId :
                idArr) {
            SysTenantSubFunction subFunction = new SysTenantSubFunction();
            subFunction.setMenuid(menuId);
            subFunction.setTenantid(tenantId);
            subFunction.setSubfunctionid(subFunctionId);
            subFunctions.add(subFunction);
        }
        // All new rows are written together in one saveBatch call.
        saveBatch(subFunctions);
    }

    @Override
    public List<SysTenantSubFunction> queryBindSubFunctions(String tenantId, String menuId) {
        LambdaQueryWrapper<SysTenantSubFunction> sysTenantMenuWrapper = Wrappers.lambdaQuery();
        sysTenantMenuWrapper.eq(SysTenantSubFunction::getTenantid,tenantId);
        sysTenantMenuWrapper.eq(SysTenantSubFunction::getMenuid,menuId);
        List<SysTenantSubFunction> sysTenantSubFuncitons = this.list(sysTenantMenuWrapper);

        // With no bindings there is nothing to filter, and returning early also avoids an IN
        // condition built from an empty list.
        if(sysTenantSubFuncitons.size()== 0){
            return sysTenantSubFuncitons;
        }
        //功能过滤：去掉作为其他子功能父级的绑定项
        LambdaQueryWrapper<SysSubFunction> menuWrapper = Wrappers.lambdaQuery();
        // Looks up every sub-function whose pid is one of the bound ids, whether or not that child
        // is itself bound.
        menuWrapper.in(SysSubFunction::getPid,sysTenantSubFuncitons.stream().map(f->f.getSubfunctionid()).collect(Collectors.toList()));
        List<String> pIds = sysSubFunctionMapper.selectList(menuWrapper).stream().map(f->f.getPid()).collect(Collectors.toList());
        // Example: if A and B are bound and sub-function B has pid A, the lookup finds B, pIds
        // holds A, and only B is returned.
        sysTenantSubFuncitons.removeIf(f->pIds.contains(f.getSubfunctionid()));
        return sysTenantSubFuncitons;
    }
}
