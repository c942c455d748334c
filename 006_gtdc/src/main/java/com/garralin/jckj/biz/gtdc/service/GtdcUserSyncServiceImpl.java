/*
 * Copies users, organizations, user-organization links and user regions from the external user
 * system into local tables. syncUserInfo is a full replace in one transaction. It records the ids
 * of existing users whose source is this system, then deletes and re-inserts users and
 * organizations by that source. It then deletes the link and region rows of the recorded ids
 * before inserting the new ones, and finally has the organization mapper reset id paths.
 * syncUserInfoByUserName is the incremental path: it upserts the records fetched for one user
 * name, and GtdcUserServiceImpl calls it when a user is missing locally.
 */
package com.garralin.jckj.biz.gtdc.service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.base.enums.UserSysEnum;
import com.garralin.jckj.biz.dto.UserSyncDTO;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserOrganization;
import com.garralin.jckj.biz.entity.SysUserRegion;
import com.garralin.jckj.biz.gtdc.util.GtdcUserUtil;
import com.garralin.jckj.biz.mapper.SysOrganizationMapper;
import com.garralin.jckj.biz.service.dev.base.impl.AbstractUserSyncService;
import com.garralin.jckj.biz.service.dev.unity.IUnityOrganizationService;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserOrganizationService;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserService;
import com.garralin.jckj.biz.service.sys.SysUserRegionService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class GtdcUserSyncServiceImpl extends AbstractUserSyncService {
  @Autowired
  private SysUserRegionService sysUserRegionService;
  
  @Autowired
  private GtdcUserUtil gtdcUserUtil;
  
  @Autowired
  private SysOrganizationMapper sysOrganizationMapper;
  
  @Autowired
  private IUnityOrganizationService unityOrganizationService;
  
  @Autowired
  private IUnityUserOrganizationService unityUserOrganizationService;
  
  @Autowired
  private IUnityUserService unityUserService;
  
  @Transactional
  public String syncUserInfo(UserSyncDTO userInfo) {
    // A null DTO returns at once, touching no table and skipping the id path reset.
    if (userInfo == null)
      return "无用户信息需要同步！"; 
    // Stays empty unless the users list is non-null, so old link and region rows are cleared only
    // when users are synced too; otherwise new links and regions are added next to existing ones.
    List<String> stockUserIds = new ArrayList<>();
    int userNumber = 0;
    int orgNumber = 0;
    int userOrgs = 0;
    int userRegion = 0;
    if (userInfo.getUsers() != null) {
      LambdaQueryWrapper<SysUser> userWarpper = Wrappers.lambdaQuery();
      userWarpper.eq(SysUser::getSource, getUserSystem());
      // The ids must be read before the users are removed, because link and region rows carry no
      // source and can only be matched through these old user ids.
      stockUserIds = ((List<SysUser>)((IService)this.unityUserService.getLocalService()).list(userWarpper)).stream()
        .map(f -> f.getId()).collect(Collectors.toList());
      // Counts are the sizes of the incoming lists, not the numbers of rows written.
      userNumber = userInfo.getUsers().size();
      ((IService)this.unityUserService.getLocalService()).remove(userWarpper);
      ((IService)this.unityUserService.getLocalService()).saveBatch(userInfo.getUsers());
    } 
    if (userInfo.getOrgs() != null) {
      orgNumber = userInfo.getOrgs().size();
      LambdaQueryWrapper<SysOrganization> orgWarpper = Wrappers.lambdaQuery();
      // Organizations are replaced by source alone, with no id-based cleanup.
      orgWarpper.eq(SysOrganization::getSource, getUserSystem());
      ((IService)this.unityOrganizationService.getLocalService()).remove(orgWarpper);
      ((IService)this.unityOrganizationService.getLocalService()).saveBatch(userInfo.getOrgs());
    } 
    if (userInfo.getUserOrgs() != null) {
      if (stockUserIds.size() > 0) {
        // delete in chunks of 1000 ids to keep the IN clause bounded
        List<List<String>> idGroups = Lists.partition(stockUserIds, 1000);
        // For example, 2,500 old ids make groups of 1000, 1000 and 500, so three delete statements
        // run.
        for (List<String> ids : idGroups) {
          LambdaQueryWrapper<SysUserOrganization> userOrgWarpper = Wrappers.lambdaQuery();
          userOrgWarpper.in(SysUserOrganization::getUserid, ids);
          ((IService)this.unityUserOrganizationService.getLocalService()).remove(userOrgWarpper);
        } 
      } 
      userOrgs = userInfo.getUserOrgs().size();
      this.unityUserOrganizationService.getLocalService().saveBatch(userInfo.getUserOrgs());
    } 
    if (userInfo.getUserRegions() != null) {
      userRegion = userInfo.getUserRegions().size();
      if (stockUserIds.size() > 0) {
        // Same chunked delete as for links, here against the region table.
        List<List<String>> idGroups = Lists.partition(stockUserIds, 1000);
        for (List<String> ids : idGroups) {
          LambdaQueryWrapper<SysUserRegion> userRegionWarpper = Wrappers.lambdaQuery();
          userRegionWarpper.in(SysUserRegion::getUserid, ids);
          this.sysUserRegionService.remove(userRegionWarpper);
        } 
      } 
      this.sysUserRegionService.saveBatch(userInfo.getUserRegions());
    } 
    // Runs after every sync inside the same transaction, whichever subset of lists was supplied.
    this.sysOrganizationMapper.resetIdPathFieldValue();
    // The placeholders are filled in order: users, organizations, links, regions.
    return String.format("总共同步了：%s个用户,%s个组织机构，%s个用户-组织机构关系,%s个用户行政区", userNumber, orgNumber, userOrgs, userRegion);
  }
  
  public void syncUserInfoByUserName(String userName) {
    UserSyncDTO userInfo = this.gtdcUserUtil.getUserInfo(userName);
    // Users are checked only for null, while organizations and links also skip empty lists.
    if (userInfo.getUsers() != null)
      ((IService)this.unityUserService.getLocalService()).saveOrUpdateBatch(userInfo.getUsers()); 
    if (userInfo.getOrgs() != null && userInfo.getOrgs().size() != 0)
      ((IService)this.unityOrganizationService.getLocalService()).saveOrUpdateBatch(userInfo.getOrgs()); 
    if (userInfo.getUserOrgs() != null && userInfo.getUserOrgs().size() != 0)
      ((IService)this.unityUserOrganizationService.getLocalService()).saveOrUpdateBatch(userInfo.getUserOrgs()); 
  }
  
  public UserSyncDTO getUserInfo() {
    return this.gtdcUserUtil.getUserInfo();
  }
  
  public String getUserSystem() {
    return UserSysEnum.GTDJ.value;
  }
}
