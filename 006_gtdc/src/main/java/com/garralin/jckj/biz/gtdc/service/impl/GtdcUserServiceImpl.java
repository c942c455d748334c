/*
 * Looks up local users and falls back to the platform. query reads the local store first. On a
 * miss it fetches the platform record for that id, syncs that user name in through
 * GtdcUserSyncServiceImpl, then reads the local store again.
 */
package com.garralin.jckj.biz.gtdc.service.impl;

import com.garralin.jckj.base.enums.UserSysEnum;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.gtdc.service.GtdcUserSyncServiceImpl;
import com.garralin.jckj.biz.local.service.LocalUserServiceImpl;
import com.garralin.landteam.platform.business.BusinessRes3Sdk;
import com.garralin.landteam.platform.business.res3.api.bususer.reso.BusUserInfoReso;
import com.github.yulichang.extension.mapping.base.MPJDeepService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GtdcUserServiceImpl extends LocalUserServiceImpl implements MPJDeepService<SysUser> {
  @Autowired
  private GtdcUserSyncServiceImpl gtdcUserSyncService;
  
  public String getUserSystem() {
    return UserSysEnum.GTDJ.value;
  }
  
  @Override
  public SysUser query(String userId) {
    SysUser query = super.query(userId);
    if (query == null) {
      // not stored locally yet: pull the user from the platform and sync it in
      BusUserInfoReso userInfo = BusinessRes3Sdk.getBusUserRes3Service().userInfo(userId);
      // The record is found by id but synced by user name.
      this.gtdcUserSyncService.syncUserInfoByUserName(userInfo.getUserName());
    } 
    // This can still be null if the sync stored no row under this id.
    return super.query(userId);
  }
}
