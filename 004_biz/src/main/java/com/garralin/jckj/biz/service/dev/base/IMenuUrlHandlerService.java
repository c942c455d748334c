package com.garralin.jckj.biz.service.dev.base;

import com.garralin.jckj.biz.entity.SysMenu;
import com.garralin.jckj.biz.entity.SysSystem;
import com.garralin.jckj.biz.entity.SysTheme;

/**
 * 自定义菜单url解析
 */
public interface IMenuUrlHandlerService {

    /**
     * 解析菜单url
     * @param system
     * @param theme
     * @param menu
     * @return
     */
    SysMenu handler(SysSystem system, SysTheme theme, SysMenu menu);

}
