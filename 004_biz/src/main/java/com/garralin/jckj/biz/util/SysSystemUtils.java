/*
 * Prepares system entities for display: each gets base wrapping and its name as display name, then
 * takes settings from the current tenant's system with the same id.
 */
package com.garralin.jckj.biz.util;

import cn.hutool.core.bean.BeanUtil;

import com.garralin.jckj.biz.entity.SysSystem;
import com.garralin.jckj.biz.entity.SysTenant;

import java.util.List;

public class SysSystemUtils {
    public static void wrapper(List<SysSystem> sysSystemList){
        BaseEntityUtil.wrapper(sysSystemList);
        sysSystemList.forEach(f->f.setDisplayName(f.getName()));

        SysTenant sysTenant=TenantUtil.getTenant();
        // Without a tenant or tenant systems, the list keeps only the base values.
        if(sysTenant==null || sysTenant.getSystems()==null){
            return;
        }
        // overlay the current tenant's system settings, keeping the menus
        for (SysSystem sysSystem:sysSystemList
        ) {
            // Matches by id; the first match wins.
            SysSystem tenatSystem= sysTenant.getSystems().stream().filter(f->f.getId().equals(sysSystem.getId())).findFirst().orElse(null);
            if(tenatSystem==null){
                continue;
            }
            // The tenant copy runs after the display-name step, so it can replace that value.
            BeanUtil.copyProperties(tenatSystem,sysSystem,"sysMenu","uCenterMenu");
        }
    }
}
