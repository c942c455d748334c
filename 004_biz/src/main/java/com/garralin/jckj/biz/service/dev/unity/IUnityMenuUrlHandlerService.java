/*
 * Handles a menu for a given system and theme, returning the menu the caller uses next.
 */
package com.garralin.jckj.biz.service.dev.unity;

import com.garralin.jckj.biz.entity.SysMenu;
import com.garralin.jckj.biz.entity.SysSystem;
import com.garralin.jckj.biz.entity.SysTheme;

/**
* 菜单url处理链式接口
*/
public interface IUnityMenuUrlHandlerService {

    SysMenu handler(SysSystem sysSystem, SysTheme sysTheme, SysMenu sysMenu);

}
