/*
 * Links an internal role, a role template and a menu, and converts into a role-menu association.
 */
package com.garralin.jckj.biz.dto;

import com.garralin.jckj.biz.entity.SysRoleMenu;
import lombok.Data;

@Data
public class SysRoleTplDTO {
    /**
     * 内部系统角色标识
     */
    private String intenalRoleId;

    /**
     * 角色模板标识
     */
    private String tplRoleId;

    /**
     * 菜单标识
     */
    private String menuId;

    /**
     * 转换为角色菜单关联
     */
    public SysRoleMenu toSysRoleMenu(){
        // The template id is dropped; only the internal role id and the menu id are copied.
        SysRoleMenu sysRoleMenu = new SysRoleMenu();
        sysRoleMenu.setRoleid(this.intenalRoleId);
        sysRoleMenu.setMenuid(this.menuId);
        return sysRoleMenu;
    }
}
