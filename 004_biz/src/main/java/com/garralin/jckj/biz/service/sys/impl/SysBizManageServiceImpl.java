/*
 * Manages business administrator records, where each row links one user to a shared manager id,
 * together with the region, organization and role bindings stored under that id. add creates rows
 * for users and marks each user's catalog entry as business admin, and delete removes rows and
 * clears the catalog entry once a user has no rows left. The query methods enrich rows or managers
 * with their bindings through the three binding services. addManager creates or loads a manager
 * and rebinds its regions, organizations and roles. For a role-type manager it then syncs the rows
 * with the role's members, calling add and delete, and tears the manager down when nothing is
 * bound.
 */
package com.garralin.jckj.biz.service.sys.impl;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.jckj.biz.dto.ManagerAuthDTO;
import com.garralin.jckj.biz.dto.ManagerDTO;
import com.garralin.jckj.biz.entity.SysBizManage;
import com.garralin.jckj.biz.entity.SysManager;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysRegion;
import com.garralin.jckj.biz.entity.SysRole;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserCatalog;
import com.garralin.jckj.biz.entity.SysUserRole;
import com.garralin.jckj.biz.mapper.SysBizManageMapper;
import com.garralin.jckj.biz.mapper.SysManagerMapper;
import com.garralin.jckj.biz.mapper.SysRoleMapper;
import com.garralin.jckj.biz.mapper.SysUserRoleMapper;
import com.garralin.jckj.biz.service.dev.unity.IUnityBizManageService;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserService;
import com.garralin.jckj.biz.service.sys.SysBizManageOrganizationService;
import com.garralin.jckj.biz.service.sys.SysBizManageRegionService;
import com.garralin.jckj.biz.service.sys.SysBizManageRoleService;
import com.garralin.jckj.biz.service.sys.SysBizManageService;
import com.garralin.jckj.biz.service.sys.SysUserCatalogService;
import com.garralin.sso.client.enums.RoleLevelEnum;
import com.github.yulichang.base.MPJBaseServiceImpl;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.assertj.core.util.Lists;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 业务管理员表服务实现类
 */
@Service
public class SysBizManageServiceImpl extends MPJBaseServiceImpl<SysBizManageMapper, SysBizManage> implements SysBizManageService {
    @Autowired
    private SysBizManageOrganizationService sysBizManageOrganizationService;
    @Autowired
    private SysBizManageRoleService sysBizManageRoleService;
    @Autowired
    private SysBizManageRegionService sysBizManageRegionService;
    @Autowired
    private IUnityUserService unityUserService;
    /**
     * Supplies the paged rows that queryPage then enriches with bindings.
     */
    @Autowired
    private IUnityBizManageService unityBizManageService;
    @Autowired
    private SysUserCatalogService sysUserCatalogService;
    @Autowired
    private SysUserRoleMapper sysUserRoleMapper;
    @Autowired
    private SysManagerMapper sysManagerMapper;
    @Autowired
    private SysRoleMapper sysRoleMapper;

    @Override
    public boolean add(String userIds, String manageId) {
        // Blank input succeeds without touching the database.
        if (StrUtil.isBlank(userIds)) {
            return true;
        }
        // removeIf below removes entries from this list, so it must support removal.
        List<String> userIdList = Lists.list(userIds.split(","));
        LambdaQueryWrapper<SysBizManage> wrapper = Wrappers.lambdaQuery();
        wrapper.in(SysBizManage::getUserId, userIdList);
        // Users with any existing row, under any manager id, are dropped. For example, with
        // "a,b,c" where b already has a row, only a and c are processed.
        List<String> exists = list(wrapper).stream().map(SysBizManage::getUserId).collect(Collectors.toList());
        userIdList.removeIf(exists::contains);
        if (userIdList.isEmpty()) {
            return true;
        }
        for (String userId:userIdList) {
            // Users the user service cannot resolve are skipped without error.
            SysUser sysUser = unityUserService.query(userId);
            if (ObjectUtil.isNotEmpty(sysUser)){
                SysBizManage sysBizManage = new SysBizManage();
                sysBizManage.setCreatetime(new Date());
                sysBizManage.setUserId(sysUser.getId());
                // A given manageId becomes the row id, so several users' rows share one manager
                // id. Without it each row gets a fresh snowflake id.
                if (ObjectUtil.isNotEmpty(manageId)) {
                    sysBizManage.setId(manageId);
                }
                if (ObjectUtil.isEmpty(sysBizManage.getId())) {
                    sysBizManage.setId(IdUtil.getSnowflakeNextIdStr());
                }
                save(sysBizManage);
                //绑定组织
                if(sysUser.getOrganizations()!=null
                        && !sysUser.getOrganizations().isEmpty()&&manageId==null) {
                    // Bindings are copied from the user only when no manageId is given. Rows
                    // joined to an existing manager rely on that manager's own bindings.
                    sysBizManageOrganizationService.bindOrgs(sysBizManage.getId(),
                            sysUser.getOrganizations().stream().map(SysOrganization::getId).collect(Collectors.joining(",")),null);
                }
                //绑定角色
                if(sysUser.getRoles()!=null
                        && !sysUser.getRoles().isEmpty()&&manageId==null) {
                    sysBizManageRoleService.bindRoles(sysBizManage.getId(),
                            sysUser.getRoles().stream().map(SysRole::getId).collect(Collectors.joining(",")),null);
                }
                //绑定行政区
                if (sysUser.getRegions() != null && !sysUser.getRegions().isEmpty() && manageId == null) {
                    sysBizManageRegionService.bindRegions(sysBizManage.getId(),
                            sysUser.getRegions().stream().map(SysRegion::getId).collect(Collectors.joining(",")), null);
                }
                //赋予业务管理员用户目录
                SysUserCatalog sysUserCatalog = new SysUserCatalog();
                // The catalog entry is written for every saved user, including rows joined to an
                // existing manager.
                sysUserCatalog.setUserid(sysUser.getId());
                sysUserCatalog.setUserCatalog(RoleLevelEnum.bizAdmin.getValue());
                sysUserCatalogService.saveOrUp(sysUserCatalog);
            }
        }
        // Returns true even when every user was skipped.
        return true;
    }

    @Override
    public void delete(String ids, boolean transfer) {
        if (StrUtil.isBlank(ids)) {
            return;
        }
        // With transfer the ids are matched against the shared manager id column, so every row in
        // those groups is loaded. Without it they are looked up as primary keys, which is what
        // addManager passes as pkids.
        List<SysBizManage> datalist = null;
        List<String> idList = Arrays.asList(ids.split(","));
        if (transfer) {
            LambdaQueryWrapper<SysBizManage> wrapper = Wrappers.lambdaQuery();
            wrapper.in(SysBizManage::getId, idList);
            datalist = baseMapper.selectList(wrapper);
        } else {
            datalist = listByIds(idList);
        }
        if (ObjectUtil.isEmpty(datalist)) {
            return;
        }
        for (SysBizManage data:datalist) {
            // Rows are removed by pkid, because the id column is shared by all rows of one
            // manager.
            removeById(data.getPkid());
            if (transfer) {
                // Each group is rebound with an empty id list. Several rows from the same group
                // repeat this call.
                sysBizManageRoleService.bindRoles(data.getId(), "",null);
                sysBizManageRegionService.bindRegions(data.getId(), "",null);
                sysBizManageOrganizationService.bindOrgs(data.getId(), "",null);
            }
            //当前用户已无业务管理员记录时，删除其业务管理员用户目录
            List<SysBizManage> list = baseMapper.selectByMap(MapUtil.of("f_userid", data.getUserId()));
            if (ObjectUtil.isEmpty(list)) {
                sysUserCatalogService.deleteByUserId(data.getUserId(), RoleLevelEnum.bizAdmin);
            }
        }
    }

    @Override
    public IPage<SysBizManage> queryPage(String filterParam, Integer page, Integer size) {
        // Each record on the page costs three further binding lookups.
        IPage<SysBizManage> pageResult = unityBizManageService.queryPage(filterParam, page, size);
        pageResult.getRecords().forEach(f -> {
            f.setRegions(sysBizManageRegionService.queryBindRegions(f.getId()));
            f.setOrganizations(sysBizManageOrganizationService.queryBindOrgs(f.getId()));
            f.setSysRoles(sysBizManageRoleService.queryBindRoles(f.getId()));
        });
        return pageResult;
    }

    @Override
    public SysBizManage queryByUserId(String userId) {
        //查询多条记录
        LambdaQueryWrapper<SysBizManage> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysBizManage::getUserId, userId);
        // A user can hold rows under several managers, so bindings from all of them are merged
        // into one result.
        List<SysBizManage> list = baseMapper.selectList(wrapper);
        if (list == null) {
            return null;
        }
        // Both pkids and shared ids go into one comma list, so bindings stored under either key
        // are found. For example, rows (pkid p1, id m1) and (p2, m1) give "p1,p2" and "m1", which
        // join to "p1,p2,m1" in set order.
        String idpks = String.join(",",list.stream().map(SysBizManage::getPkid)
                .collect(Collectors.toSet()));
        String ids = String.join(",",list.stream().map(SysBizManage::getId)
                .collect(Collectors.toSet()));
        String bizIds = String.join(",",idpks,ids);
        // The result carries only the userId and the merged bindings, not a row id.
        SysBizManage sysBizManage = new SysBizManage();
        sysBizManage.setUserId(userId);
        sysBizManage.setRegions(sysBizManageRegionService.queryBindRegions(bizIds));
        sysBizManage.setOrganizations(sysBizManageOrganizationService.queryBindOrgs(bizIds));
        sysBizManage.setSysRoles(sysBizManageRoleService.queryBindRoles(bizIds));
        return sysBizManage;
    }

    @Override
    public SysManager queryManager(String managerId,String type) {
        SysManager manager = sysManagerMapper.selectById(managerId);
        if (manager == null) {
            return null;
        }
        // An empty type loads all three binding kinds, while "region", "organ" or "role" loads
        // just that one. Any other value returns the manager without bindings.
        if (ObjectUtil.isEmpty(type) || ObjectUtil.equal("region",type)) {
            manager.setRegions(sysBizManageRegionService.queryBindRegions(managerId));
        }
        if (ObjectUtil.isEmpty(type) || ObjectUtil.equal("organ",type)) {
            manager.setOrgans(sysBizManageOrganizationService.queryBindOrgs(managerId));
        }
        if (ObjectUtil.isEmpty(type) || ObjectUtil.equal("role",type)) {
            manager.setRoles(sysBizManageRoleService.queryBindRoles(managerId));
        }
        return manager;
    }

    @Override
    public SysManager addManager(ManagerDTO dto) {
        SysManager manager = null;
        // Without a managerId a new manager is inserted, and its generated id is read back below.
        // An unknown managerId returns null before any binding changes.
        if (ObjectUtil.isEmpty(dto.getManagerId())) {
            manager = new SysManager();
            manager.setObjectid(dto.getObjectid());
            manager.setType(dto.getType());
            sysManagerMapper.insert(manager);
        } else {
            manager = sysManagerMapper.selectById(dto.getManagerId());
            if (ObjectUtil.isEmpty(manager)) {
                return null;
            }
        }
        String ids = "";
        // Keyed by auth id, so a repeated id keeps the last DTO. The id string comes from a set,
        // so its order is not fixed.
        Map<String, ManagerAuthDTO> map = new HashMap<>();
        if (ObjectUtil.isNotEmpty(dto.getRegions())) {
            for (ManagerAuthDTO o:dto.getRegions()) {
                map.put(o.getId(),o);
            }
            ids = String.join(",",dto.getRegions().stream().map(ManagerAuthDTO::getId)
                    .collect(Collectors.toSet()));
        }
        // Called even when no regions were sent, so an empty id string is passed. The same holds
        // for organizations and roles below.
        sysBizManageRegionService.bindRegions(manager.getId(), ids,map);
        // Reset so organization ids are not mixed with the region ids.
        ids = "";
        map = new HashMap<>();
        if (ObjectUtil.isNotEmpty(dto.getOrgans())) {
            for (ManagerAuthDTO o:dto.getOrgans()) {
                map.put(o.getId(),o);
            }
            ids = String.join(",",dto.getOrgans().stream().map(ManagerAuthDTO::getId)
                    .collect(Collectors.toSet()));
        }
        sysBizManageOrganizationService.bindOrgs(manager.getId(), ids,map);
        ids = "";
        map = new HashMap<>();
        if (ObjectUtil.isNotEmpty(dto.getRoles())) {
            for (ManagerAuthDTO o:dto.getRoles()) {
                map.put(o.getId(),o);
            }
            ids = String.join(",",dto.getRoles().stream().map(ManagerAuthDTO::getId)
                    .collect(Collectors.toSet()));
        }
        sysBizManageRoleService.bindRoles(manager.getId(), ids,map);
        //设置bizManageid
        String managerid = manager.getId();
        // With no regions, organizations or roles at all, managerid becomes null. That leads to
        // the role being unbound and the manager being deleted at the end.
        if (ObjectUtil.isEmpty(dto.getRegions()) && ObjectUtil.isEmpty(dto.getOrgans())
                && ObjectUtil.isEmpty(dto.getRoles())) {
            managerid = null;
        }
        // Type 1 treats objectid as a role id, because it is used to update that role and to match
        // f_roleid in the user-role rows.
        if (ObjectUtil.equal(1,dto.getType()) && ObjectUtil.isNotEmpty(dto.getObjectid())) {
            //执行角色绑定业务管理员
            sysRoleMapper.updateManagerid(dto.getObjectid(), managerid);
            //查询原始用户与拥有这个角色的用户是否相同，少，新增,多，删除,执行绑定和解除绑定业务管理员
            List<SysUserRole> list = sysUserRoleMapper.selectByMap(MapUtil.of("f_roleid",dto.getObjectid()));
            // Compares the users who already have rows under this manager with the users who
            // currently hold the role.
            List<SysBizManage> dbList = baseMapper.selectByMap(MapUtil.of("f_id", manager.getId()));
            Set<String> users = dbList.stream().map(SysBizManage::getUserId).collect(Collectors.toSet());
            Set<String> userIds = list.stream().map(SysUserRole::getUserid).collect(Collectors.toSet());
            // Role members without a row here are added under the manager's id, unless the manager
            // is being removed. add still skips anyone who already has a row under another manager.
            Set<String> addList = list.stream().map(SysUserRole::getUserid).filter(u -> !users.contains(u))
                    .collect(Collectors.toSet());
            if (managerid != null && ObjectUtil.isNotEmpty(addList)) {
                add(String.join(",", addList), manager.getId());
            }
            // When the manager is being removed, all of its users are dropped. Otherwise only
            // those no longer in the role are dropped. For example, role members {a,b} and rows
            // {b,c} add a and delete c.
            Set<String> delList = managerid == null ? users :
                    users.stream().filter(u -> !userIds.contains(u)).collect(Collectors.toSet());
            if (ObjectUtil.isNotEmpty(delList)) {
                LambdaQueryWrapper<SysBizManage> wrapper = Wrappers.lambdaQuery();
                wrapper.in(SysBizManage::getUserId, delList);
                wrapper.eq(SysBizManage::getId, manager.getId());
                // Restricted to this manager's id, so the same users' rows under other managers
                // are kept.
                List<SysBizManage> datalist = baseMapper.selectList(wrapper);
                if (ObjectUtil.isNotEmpty(datalist)) {
                    String idList = String.join(",", datalist.stream().map(SysBizManage::getPkid)
                            .collect(Collectors.toSet()));
                    // pkids go through the non-transfer path, which looks them up by primary key.
                    // That path also drops a user's catalog entry once no rows remain.
                    delete(idList,false);
                }
            }
        }
        // Teardown runs after the role sync, so delete has already cleared the catalog entries
        // before the remaining rows are removed directly by f_id.
        if (managerid == null) {
            //都没有了，删除
            sysManagerMapper.deleteById(manager.getId());
            sysBizManageRoleService.removeByMap(MapUtil.of("f_bizmanageid", manager.getId()));
            sysBizManageRegionService.removeByMap(MapUtil.of("f_bizmanageid", manager.getId()));
            sysBizManageOrganizationService.removeByMap(MapUtil.of("f_bizmanageid", manager.getId()));
            baseMapper.deleteByMap(MapUtil.of("f_id", manager.getId()));
        }
        // Returns the manager object even after it has been deleted.
        return manager;
    }
}
