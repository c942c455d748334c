/*
 * Implements IUserService on the platform's remote user API instead of the local user table. Reads
 * build a search request, call the remote service and map each result to a SysUser. The mapping
 * starts from the creatUser defaults and adds id, names, phone and email. List and page results
 * can gain role and organization names from local mappers, looked up by the platform's mid user
 * id. saveOrUp only rewrites local role assignments taken from JSON in otherParams.
 */
package com.garralin.jckj.biz.gtdc.service.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.jckj.base.enums.UserSysEnum;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.base.support.query.MyBatisQueryMapperUtils;
import com.garralin.jckj.biz.dto.UserRelParams;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysRole;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.mapper.SysOrganizationMapper;
import com.garralin.jckj.biz.mapper.SysRoleMapper;
import com.garralin.jckj.biz.service.dev.base.IUserService;
import com.garralin.jckj.biz.service.sys.SysUserRoleService;
import com.garralin.landteam.platform.business.BusinessRes3Sdk;
import com.garralin.landteam.platform.business.res3.api.bususer.reso.BusUserInfoReso;
import com.garralin.landteam.platform.business.res3.api.orguser.reso.BusUserDetailPager;
import com.garralin.landteam.platform.business.res3.api.orguser.reso.BusUserDetailReso;
import com.garralin.landteam.platform.business.res3.api.orguser.reso.BusUserSearchReso;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class GtdcUserSysServiceImpl implements IUserService {
   /**
    * Reads the local roles of each user for wrapperRoleAllNames.
    */
   @Autowired
   private SysRoleMapper sysRoleMapper;
   /**
    * Reads the local organizations of each user for wrapperOrgAllNames.
    */
   @Autowired
   private SysOrganizationMapper sysOrganizationMapper;
   /**
    * Writes role assignments in saveOrUp.
    */
   @Autowired
   private SysUserRoleService sysUserRoleService;

   public String getUserSystem() {
      return UserSysEnum.GTDJ.value;
   }

   /**
    * Only otherParams is used; the other user fields, photo and deletePhoto have no effect here.
    * Blank or null otherParams does nothing.
    */
   public void saveOrUp(SysUser user, MultipartFile photo, boolean deletePhoto) {
      String otherParams = user.getOtherParams();
      if (StringUtils.isNotBlank(otherParams)) {
         // A JSON parse error and a role update failure are both rethrown as ServiceException,
         // with the cause's message after the prefix.
         try {
            UserRelParams userParams = JSON.parseObject(otherParams, UserRelParams.class);
            this.sysUserRoleService.updateUserRole(user.getId(), userParams.getRoles());
         } catch (Exception ex) {
            throw new ServiceException("错误:" + ex.getMessage());
         }
      }

   }

   public void batchSave(List<SysUser> users) {
      this.realizationNot();
   }

   public SysUser query(String userId) {
      // No local lookup happens; the result always comes from the remote service and carries the
      // creatUser defaults.
      BusUserInfoReso userInfo = BusinessRes3Sdk.getBusUserRes3Service().userInfo(userId);
      return this.getUser(userInfo);
   }

   public List<SysUser> query(List<String> userIds) {
      this.realizationNot();
      return Collections.emptyList();
   }

   public List<SysUser> queryList(String filterParam) {
      BusUserSearchReso busUserSearchReso = new BusUserSearchReso();
      if (StringUtils.isNotEmpty(filterParam)) {
         MyBatisQueryMapperUtils<SysUser> qum = new MyBatisQueryMapperUtils<>();
         SysUser sysUser = qum.toJavaType(filterParam, SysUser.class);
         // User name takes precedence: when a filter sets both name and aname, only the user name
         // is searched and the real name is dropped.
         if (sysUser.getName() != null) {
            busUserSearchReso.setUserName(sysUser.getName());
         } else if (sysUser.getAname() != null) {
            busUserSearchReso.setRealName(sysUser.getAname());
         }
      }

      // Asks for page 1 with size 10,000,000, so one call returns the whole matching set rather
      // than a page.
      BusUserDetailPager pager = BusinessRes3Sdk.getOrgUserSelectRes3Service().listOrganizationAndBusUserPage(busUserSearchReso, 1, 10000000);
      return pager.getList().stream().map(m -> this.getUser(m)).collect(Collectors.toList());
   }

   public List<SysUser> queryList(String filterParam, boolean withRoleOrg) {
      List<SysUser> users = this.queryList(filterParam);
      // Roles and organizations cost one mapper query each per user, so 200 users mean 400 extra
      // queries.
      if (withRoleOrg) {
         this.wrapperRoleAllNames(users);
         this.wrapperOrgAllNames(users);
      }

      return users;
   }

   public int queryCount(String filterParam) {
      this.realizationNot();
      return 0;
   }

   public IPage<SysUser> queryPage(String filterParam, int page, int size) {
      BusUserSearchReso busUserSearchReso = new BusUserSearchReso();
      if (StringUtils.isNotEmpty(filterParam)) {
         MyBatisQueryMapperUtils<SysUser> qum = new MyBatisQueryMapperUtils<>();
         SysUser sysUser = qum.toJavaType(filterParam, SysUser.class);
         // Unlike queryList, only the user name filter is applied here; aname is not sent.
         if (sysUser.getName() != null) {
            busUserSearchReso.setUserName(sysUser.getName());
         }
      }

      BusUserDetailPager pager = BusinessRes3Sdk.getOrgUserSelectRes3Service().listOrganizationAndBusUserPage(busUserSearchReso, page, size);
      // The Page takes page and size from the caller, while the records and total come from the
      // remote pager, so the total is the remote count, not the size of this page.
      IPage<SysUser> iPage = new Page<>(page, size);
      List<SysUser> users = pager.getList().stream().map(m -> this.getUser(m)).collect(Collectors.toList());
      // Pages are always enriched with organization and role names, unlike queryList, which does
      // so only on request.
      this.wrapperOrgAllNames(users);
      this.wrapperRoleAllNames(users);
      iPage.setRecords(users);
      iPage.setTotal(pager.getTotal());
      return iPage;
   }

   public IPage<SysUser> queryPage(String filterParam, int page, int size, boolean containAdmin) {
      throw new ServiceException("暂未实现");
   }

   public void delete(String id) {
      this.realizationNot();
   }

   public void batchDelete(String ids) {
      this.realizationNot();
   }

   public void changePassword(String userId, String oldPwd, String newPwd) {
      this.realizationNot();
   }

   public void changePassword(String userId, String password) {
      this.realizationNot();
   }

   public String resetPassword(String userId) {
      throw new ServiceException("暂未实现");
   }

   public boolean checkIsResetPassword(String userId) {
      throw new ServiceException("暂未实现");
   }

   public void exportUsers(String filterParam, Boolean isTemplate, HttpServletResponse response) {
      this.realizationNot();
   }

   public String importUsers(List<SysUser> userList, Boolean isUpdateSupport, String orgId) {
      throw new ServiceException("暂未实现");
   }

   public Boolean changePassword(String phoneNum, String verifyCode, String verifyCodeUid, String password) throws Exception {
      throw new ServiceException("暂未实现");
   }

   /**
    * Both getUser overloads map the same fields from two response types, and phone fills both tel
    * and worktel.
    */
   private SysUser getUser(BusUserInfoReso user) {
      SysUser sysUser = this.creatUser();
      // The local id is the platform's mid user id, so the role and organization lookups key on
      // that value.
      sysUser.setId(user.getMidUserId());
      sysUser.setName(user.getUserName());
      sysUser.setAname(user.getRealName());
      sysUser.setTel(user.getPhone());
      sysUser.setWorktel(user.getPhone());
      sysUser.setEmail(user.getEmail());
      return sysUser;
   }

   private SysUser getUser(BusUserDetailReso user) {
      SysUser sysUser = this.creatUser();
      sysUser.setId(user.getMidUserId());
      sysUser.setName(user.getUserName());
      sysUser.setAname(user.getRealName());
      sysUser.setTel(user.getPhone());
      sysUser.setWorktel(user.getPhone());
      sysUser.setEmail(user.getEmail());
      return sysUser;
   }

   /**
    * Fills the non-key columns with fixed defaults, and sets source to the same value that
    * getUserSystem returns. Each new Date() is a separate call, so createtime and updatetime can
    * differ by a millisecond.
    */
   private SysUser creatUser() {
      SysUser sysUser = new SysUser();
      sysUser.setBh("");
      sysUser.setZhiwu("");
      sysUser.setGanwei("0");
      sysUser.setZhiji("0");
      sysUser.setZhicheng("0");
      sysUser.setSex(0);
      sysUser.setWorktype("0");
      sysUser.setAddress("");
      sysUser.setStatus((short)0);
      sysUser.setCreatetime(new Date());
      sysUser.setUpdatetime(new Date());
      sysUser.setParams("");
      sysUser.setSource(UserSysEnum.GTDJ.value);
      sysUser.setImgid(null);
      return sysUser;
   }

   /**
    * Keeps only role names, not ids, and replaces any roleNames already set on the user.
    */
   private void wrapperRoleAllNames(List<SysUser> users) {
      for (SysUser user : users) {
         List<SysRole> roles = this.sysRoleMapper.queryUserRoles(user.getId());
         List<String> roleAllNames = roles.stream().map(x -> x.getName()).collect(Collectors.toList());
         user.setRoleNames(roleAllNames);
      }

   }

   /**
    * Keeps only organization names, making one mapper query per user.
    */
   private void wrapperOrgAllNames(List<SysUser> users) {
      for (SysUser user : users) {
         List<SysOrganization> orgs = this.sysOrganizationMapper.queryUserOrgs(user.getId());
         List<String> orgAllNames = orgs.stream().map(x -> x.getName()).collect(Collectors.toList());
         user.setOrgNames(orgAllNames);
      }

   }

   private void realizationNot() {
   }
}
