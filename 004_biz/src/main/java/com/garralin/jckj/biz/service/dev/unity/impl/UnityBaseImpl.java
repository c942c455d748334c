package com.garralin.jckj.biz.service.dev.unity.impl;

import com.garralin.jckj.biz.service.dev.base.IUserType;
import com.garralin.jckj.biz.service.dev.unity.UnityUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for unity facades; T is the service type they delegate to, read from the subclass's generic
 * declaration.
 */
public abstract class UnityBaseImpl<T extends IUserType> implements IUserType {

    @Override
    public String getUserType() {
        return "unity";
    }

    public List<T> getServices() {
        return UnityUtil.getServices(getDeaultT());
    }

    public T getService() {
        IUserType result = UnityUtil.getService(getDeaultT());
        return (T) result;
    }

    public T getDefaultService() {
        IUserType result = UnityUtil.getDefaultService(getDeaultT());
        return (T) result;
    }

    /**
     * The local bean itself (not a wrapper), so callers may cast it to IService.
     */
    public T getLocalService() {
        IUserType result = UnityUtil.getLocalService(getDeaultT());
        return (T) result;
    }

    /**
     * Walks up to the first parameterized superclass, so subclasses of a concrete facade still
     * resolve T.
     */
    private Class getDeaultT() {
        Class superClass = getClass();
        Type genericSuperclass = superClass.getGenericSuperclass();
        // A subclass must fix T somewhere in its ancestry, or the walk runs past Object.
        while (!(genericSuperclass instanceof ParameterizedType)) {
            superClass = superClass.getSuperclass();
            genericSuperclass = superClass.getGenericSuperclass();
        }
        Map<String, Map> map = new HashMap<>();
        Class<T> classT = (Class<T>) ((ParameterizedType) genericSuperclass).getActualTypeArguments()[0];
        return classT;
    }

}
