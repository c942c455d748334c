/*
 * Adds a user-type label to IUserSystem, defaulting to "0".
 */
package com.garralin.jckj.biz.service.dev.base;

public interface IUserType extends IUserSystem {
    default String getUserType(){
        return "0";
    }
}
