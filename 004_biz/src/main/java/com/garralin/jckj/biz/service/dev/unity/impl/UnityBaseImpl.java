/*
 * Base for "unity" implementations that reach the beans of a service interface through UnityUtil.
 * A subclass fixes that interface as the type argument T. getServiceType recovers it by
 * reflection, and each lookup method passes it to UnityUtil, so subclasses need nothing beyond
 * their declaration.
 */
package com.garralin.jckj.biz.service.dev.unity.impl;

import com.garralin.jckj.biz.service.dev.base.IUserType;
import com.garralin.jckj.biz.service.dev.unity.UnityUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public abstract class UnityBaseImpl<T extends IUserType> implements IUserType {

    @Override
    public String getUserType() {
        // Overrides the IUserType default of "0".
        return "unity";
    }

    public List<T> getServices() {
        return UnityUtil.getServices(getServiceType());
    }

    public T getService() {
        return UnityUtil.getService(getServiceType());
    }

    public T getDefaultService() {
        return UnityUtil.getDefaultService(getServiceType());
    }

    /**
     * The local bean itself (not a wrapper), so callers may cast it to IService.
     */
    public T getLocalService() {
        return UnityUtil.getLocalService(getServiceType());
    }

    @SuppressWarnings("unchecked")
    private Class<T> getServiceType() {
        Class superClass = getClass();
        Type genericSuperclass = superClass.getGenericSuperclass();
        // Climbs from the runtime class to the first superclass declared with type arguments. For
        // A extends UnityBaseImpl<IFoo> the loop never runs. For B extends A it steps once, to A,
        // and still finds IFoo.
        while (!(genericSuperclass instanceof ParameterizedType)) {
            superClass = superClass.getSuperclass();
            genericSuperclass = superClass.getGenericSuperclass();
        }
        // Takes the first type argument. The cast holds only when the subclass names a concrete
        // interface or class there, not a type variable.
        return (Class<T>) ((ParameterizedType) genericSuperclass).getActualTypeArguments()[0];
    }

}
