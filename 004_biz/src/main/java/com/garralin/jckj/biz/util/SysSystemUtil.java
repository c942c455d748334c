/*
 * Prepares a list of systems for display. It applies the SaaS entity wrapping and sets each
 * display name from the name. It then overlays the current tenant's own copy of each system,
 * matched by id, onto the list entry.
 */
package com.garralin.jckj.biz.util;

import cn.hutool.core.bean.BeanUtil;

import com.garralin.jckj.biz.entity.SysSystem;
import com.garralin.jckj.biz.entity.SysTenant;

import java.util.List;

public class SysSystemUtil {

    /**
     * 对应用进行包装
     */
    public static void wrapper(List<SysSystem> sysSystemList){
        SaasEntityUtil.wrapper(sysSystemList);
        sysSystemList.forEach(f->f.setDisplayName(f.getName()));
        SysTenant sysTenant = TenantUtil.getTenant();
        if(sysTenant!=null&&sysTenant.getSystems()!=null){
            for (SysSystem sysSystem:sysSystemList) {
                SysSystem tenatSystem = sysTenant.getSystems().stream().filter(f->f.getId().equals(sysSystem.getId())).findFirst().orElse(null);
                if(tenatSystem==null){
                    continue;
                }
                // Tenant values replace the list entry's values, including its display name, but
                // sysMenu and uCenterMenu are kept.
                BeanUtil.copyProperties(tenatSystem,sysSystem,"sysMenu","uCenterMenu");
            }
        }
    }
}
