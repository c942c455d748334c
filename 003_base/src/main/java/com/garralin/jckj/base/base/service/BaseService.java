/*
 * Gives subclasses the current time by delegating to the field-injected DbTimeService bean.
 */
package com.garralin.jckj.base.base.service;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;

public class BaseService
{
    @Autowired
    DbTimeService dbTimeService;
    public Date currentTime(){
        return dbTimeService.getCurrentTime();
    }
}
