/*
 * Maps users to catalogs: from a user ID to an Integer catalog, and from a RoleLevelEnum back to
 * user IDs.
 */
package com.garralin.jckj.biz.service.sys;

import com.garralin.jckj.biz.entity.SysUserCatalog;
import com.garralin.sso.client.enums.RoleLevelEnum;

import java.util.List;

public interface SysUserCatalogService {
    Integer getUserCatalog(String userId);

    void saveOrUp(SysUserCatalog userCatalog);

    List<String> getUserIdByCatalog(RoleLevelEnum roleCatalog);

    void deleteByUserId(String userId, RoleLevelEnum roleCatalog);
}
