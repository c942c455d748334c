package com.garralin.jckj.biz.service.dev.unity;

import com.garralin.jckj.biz.service.dev.base.IUserSystem;

import java.util.List;

/**
* 统一扩展包装service接口
*/
public interface IUnity<T extends IUserSystem> {

    /**
     * 获取所有扩展service的实现
     */
    List<T> getServices();

    /**
     * 获取当前的扩展service实现
     */
    T getService();

    /**
     * 获取默认的扩展service实现
     */
    T getDefaultService();

    /*
     * 获取本地的service实现
     */
    T getLocalService();
}
