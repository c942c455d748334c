/*
 * Manages applications (systems): saving with a unique key and optional icon and background
 * images, cascading deletion, group membership, role and tenant links, and assembling what a
 * client needs to show an application. querySystemInfo combines the system, the theme sharing its
 * key and its menus, runs each menu through IUnityMenuUrlHandlerService, and uses wrapperImages to
 * turn sys_image rows into URLs on the current request. The class also stores visitor
 * consultations and exports them as an xls download, counts systems by type, and returns the
 * configured user systems.
 */
package com.garralin.jckj.biz.service.sys.impl;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.poi.excel.ExcelUtil;
import cn.hutool.poi.excel.ExcelWriter;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.biz.config.UserSystemConfig;
import com.garralin.jckj.biz.dto.AppMenuDTO;
import com.garralin.jckj.biz.dto.SystemInfoDTO;
import com.garralin.jckj.biz.entity.SysGroup;
import com.garralin.jckj.biz.entity.SysImage;
import com.garralin.jckj.biz.entity.SysMenu;
import com.garralin.jckj.biz.entity.SysRoleMenu;
import com.garralin.jckj.biz.entity.SysRoleSystem;
import com.garralin.jckj.biz.entity.SysSystem;
import com.garralin.jckj.biz.entity.SysSystemConsult;
import com.garralin.jckj.biz.entity.SysTenantMenu;
import com.garralin.jckj.biz.entity.SysTenantSystem;
import com.garralin.jckj.biz.entity.SysTheme;
import com.garralin.jckj.biz.entity.SysUserRole;
import com.garralin.jckj.biz.entity.UserSystem;
import com.garralin.jckj.biz.enums.AppNodeTypeEnum;
import com.garralin.jckj.biz.mapper.SysRoleMenuMapper;
import com.garralin.jckj.biz.mapper.SysRoleSystemMapper;
import com.garralin.jckj.biz.mapper.SysSystemConsultMapper;
import com.garralin.jckj.biz.mapper.SysSystemMapper;
import com.garralin.jckj.biz.mapper.SysTenantMenuMapper;
import com.garralin.jckj.biz.mapper.SysTenantSystemMapper;
import com.garralin.jckj.biz.service.ISaasEntityService;
import com.garralin.jckj.biz.service.dev.unity.IUnityMenuUrlHandlerService;
import com.garralin.jckj.biz.service.sys.SysGroupService;
import com.garralin.jckj.biz.service.sys.SysImageService;
import com.garralin.jckj.biz.service.sys.SysMenuService;
import com.garralin.jckj.biz.service.sys.SysRoleMenuService;
import com.garralin.jckj.biz.service.sys.SysRoleSystemService;
import com.garralin.jckj.biz.service.sys.SysThemeService;
import com.garralin.jckj.biz.service.sys.SystemService;
import com.garralin.jckj.biz.util.SysSystemUtil;
import com.garralin.sso.client.enums.RoleLevelEnum;
import com.garralin.sso.client.util.CommonLoginUserUtil;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.toolkit.MPJWrappers;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

/**
 * <p>
 * 应用(系统)业务实现类。应用图标、背景图存于 sys_image（objectid 为应用ID，type 1 图标、2 背景）
 * </p>
 */
@Service
public class SystemServiceImpl extends MPJBaseServiceImpl<SysSystemMapper, SysSystem>
        implements SystemService, ISaasEntityService<SysSystem> {

    /**
     * Values of the type column in sys_image. saveImage updates the existing row for a given
     * system and type instead of adding another, and wrapperImages reads these rows back as logo
     * and background URLs.
     */
    private static final int IMAGE_ICON = 1;
    private static final int IMAGE_BACKGROUND = 2;

    @Autowired
    private SysMenuService sysMenuService;
    @Autowired
    private SysThemeService sysThemeService;
    @Autowired
    private SysGroupService sysGroupService;
    @Autowired
    private SysImageService sysImageService;
    @Autowired
    private SysRoleSystemService sysRoleSystemService;
    @Autowired
    private SysRoleMenuService sysRoleMenuService;
    @Autowired
    private IUnityMenuUrlHandlerService menuUrlHandlerService;
    @Autowired
    private UserSystemConfig userSystemConfig;
    @Autowired
    private SysRoleSystemMapper sysRoleSystemMapper;
    @Autowired
    private SysRoleMenuMapper sysRoleMenuMapper;
    @Autowired
    private SysTenantSystemMapper sysTenantSystemMapper;
    @Autowired
    private SysTenantMenuMapper sysTenantMenuMapper;
    @Autowired
    private SysSystemConsultMapper sysSystemConsultMapper;

    /**
     * 应用 key 唯一
     */
    @Override
    public void saveOrUp(SysSystem system, MultipartFile icon, MultipartFile image) throws Exception {
        LambdaQueryWrapper<SysSystem> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysSystem::getKey, system.getKey());
        // The id exclusion applies only to an existing system, so resaving it under its own key
        // passes, while a new system may not reuse any existing key.
        wrapper.ne(StrUtil.isNotBlank(system.getId()), SysSystem::getId, system.getId());
        if (this.count(wrapper) > 0) {
            throw new ServiceException("应用标识【" + system.getKey() + "】已存在！");
        }
        if (StrUtil.isBlank(system.getId())) {
            wrapperEntity(system);
        }
        this.saveOrUpdate(system);
        // Images are saved after the system so that the id set by the save is available for new
        // systems; a null or empty file leaves the stored image untouched.
        saveImage(system.getId(), IMAGE_ICON, icon);
        saveImage(system.getId(), IMAGE_BACKGROUND, image);
    }

    private void saveImage(String systemId, int type, MultipartFile file) throws Exception {
        if (file == null || file.isEmpty()) {
            return;
        }
        // Reusing the existing row for this system and type turns a second upload into an update
        // that replaces the bytes.
        SysImage sysImage = sysImageService.getOne(Wrappers.lambdaQuery(SysImage.class)
                .eq(SysImage::getObjectid, systemId).eq(SysImage::getType, type), false);
        if (sysImage == null) {
            sysImage = new SysImage();
            sysImage.setObjectid(systemId);
            sysImage.setType(type);
        }
        sysImage.setImage(file.getBytes());
        sysImageService.saveOrUpdate(sysImage);
    }

    /**
     * 删除应用及其菜单、图片，以及角色、租户与它们的关联
     */
    @Override
    @Transactional
    public void deleteSystem(String id) throws Exception {
        // Menu ids are collected before anything is deleted, because the role-menu links are found
        // through them.
        List<String> menuIds = sysMenuService.list(Wrappers.lambdaQuery(SysMenu.class).eq(SysMenu::getSystemId, id))
                .stream().map(SysMenu::getId).collect(Collectors.toList());
        // Role-menu links are removed before the menus they point to; both steps are skipped when
        // the system has no menus.
        if (!menuIds.isEmpty()) {
            sysRoleMenuMapper.delete(Wrappers.lambdaQuery(SysRoleMenu.class).in(SysRoleMenu::getMenuid, menuIds));
            sysMenuService.removeByIds(menuIds);
        }
        // Tenant menus, tenant and role links, and images are cleared by system id before the
        // system row itself; the method-level transaction makes the whole cascade all or nothing.
        sysTenantMenuMapper.delete(Wrappers.lambdaQuery(SysTenantMenu.class).eq(SysTenantMenu::getSystemid, id));
        sysTenantSystemMapper.delete(Wrappers.lambdaQuery(SysTenantSystem.class).eq(SysTenantSystem::getSystemid, id));
        sysRoleSystemMapper.delete(Wrappers.lambdaQuery(SysRoleSystem.class).eq(SysRoleSystem::getSystemid, id));
        sysImageService.remove(Wrappers.lambdaQuery(SysImage.class).eq(SysImage::getObjectid, id));
        this.removeById(id);
    }

    @Override
    @Transactional
    public void deleteSystems(String ids) throws Exception {
        // "s1,s2" deletes two systems. The inner calls run inside this method's transaction, so a
        // failure on any id undoes the deletions already made.
        for (String id : StrUtil.split(ids, ',')) {
            deleteSystem(id);
        }
    }

    /**
     * 应用、主题及其全部菜单
     */
    @Override
    public SystemInfoDTO queryInfo(String key) {
        return querySystemInfo(key, false);
    }

    /**
     * 应用、主题(key 与应用相同)及菜单；byUser 时只含当前用户有权的菜单。菜单地址经用户体系的地址处理
     */
    private SystemInfoDTO querySystemInfo(String key, boolean byUser) {
        SystemInfoDTO info = new SystemInfoDTO();
        SysSystem system = querySystemByKey(key);
        // An unknown key returns an empty DTO with no system, theme or menus.
        if (system == null) {
            return info;
        }
        // The theme is looked up by the application key and may be null.
        SysTheme theme = sysThemeService.findOne(key);
        // The returned map carries the main menu and the user-center menu under the keys read
        // below; a missing key gives null, which handleMenus passes through.
        Map<String, Object> menus = sysMenuService.queryUserSystemMenus(system.getId(), byUser);
        wrapperImages(Collections.singletonList(system));
        info.setSystem(system);
        info.setTheme(theme);
        info.setMenu(handleMenus(system, theme, (List<SysMenu>) menus.get("menu")));
        info.setUCenterMenu(handleMenus(system, theme, (List<SysMenu>) menus.get("uCenterMenu")));
        return info;
    }

    private List<SysMenu> handleMenus(SysSystem system, SysTheme theme, List<SysMenu> menus) {
        // A missing list stays null rather than becoming empty, both at the top level and for leaf
        // children.
        if (menus == null) {
            return null;
        }
        return menus.stream().map(menu -> {
            // The handler may return a different object, so children are read from and written
            // back onto its result; the recursion covers every depth of the tree.
            SysMenu result = menuUrlHandlerService.handler(system, theme, menu);
            result.setChildren(handleMenus(system, theme, result.getChildren()));
            return result;
        }).collect(Collectors.toList());
    }

    @Override
    public List<SysSystem> queryList() throws Exception {
        List<SysSystem> systems = this.list(Wrappers.lambdaQuery(SysSystem.class).orderByAsc(SysSystem::getName));
        SysSystemUtil.wrapper(systems);
        return systems;
    }

    /**
     * 未关联该角色的应用
     */
    @Override
    public List<SysSystem> queryListNotInRole(String roleId) throws Exception {
        List<String> systemIds = sysRoleSystemService.queryRoleSystems(roleId, false).stream().map(SysSystem::getId).collect(Collectors.toList());
        // With no linked systems the NOT IN condition is dropped, so every system is returned.
        List<SysSystem> systems = this.list(Wrappers.lambdaQuery(SysSystem.class).notIn(!systemIds.isEmpty(), SysSystem::getId, systemIds));
        SysSystemUtil.wrapper(systems);
        return systems;
    }

    @Override
    public List<SysSystem> queryAll() {
        return this.list();
    }

    @Override
    public void stateUp(String id, Integer state) {
        // Only the state column is written; an unknown id updates nothing.
        this.update(Wrappers.lambdaUpdate(SysSystem.class).set(SysSystem::getState, state).eq(SysSystem::getId, id));
    }

    /**
     * 各分组及其下的应用
     */
    @Override
    public List<SysGroup> queryGroupSystems() throws Exception {
        List<SysGroup> groups = sysGroupService.list(Wrappers.lambdaQuery(SysGroup.class).orderByAsc(SysGroup::getSort));
        List<SysSystem> systems = queryList();
        // Each group gets the systems whose groupid equals its id, in the name order from
        // queryList; systems without a group, or with an unknown group, appear in no group.
        groups.forEach(group -> group.setSystems(systems.stream().filter(f -> group.getId().equals(f.getGroupid())).collect(Collectors.toList())));
        return groups;
    }

    @Override
    public SystemInfoDTO querySystemInfoByUser(String key) {
        return querySystemInfo(key, true);
    }

    /**
     * 当前用户的角色所关联的应用，超级管理员为全部应用
     */
    @Override
    public List<SysSystem> querySystemListByUser() {
        // Super admins get every system without the role join.
        if (getUserLevel() == RoleLevelEnum.superAdmin) {
            List<SysSystem> systems = this.list();
            SysSystemUtil.wrapper(systems);
            wrapperImages(systems);
            return systems;
        }
        MPJLambdaWrapper<SysSystem> queryWrapper = MPJWrappers.lambdaJoin();
        queryWrapper.selectAll(SysSystem.class);
        // Joins system to role-system to user-role and filters on the logged-in user, so a system
        // appears when any of the user's roles is linked to it; distinct collapses repeats when
        // several roles share a system.
        queryWrapper.innerJoin(SysRoleSystem.class, SysRoleSystem::getSystemid, SysSystem::getId);
        queryWrapper.innerJoin(SysUserRole.class, SysUserRole::getRoleid, SysRoleSystem::getRoleid);
        queryWrapper.eq(SysUserRole::getUserid, CommonLoginUserUtil.getUserId());
        queryWrapper.distinct();
        List<SysSystem> systems = this.selectJoinList(SysSystem.class, queryWrapper);
        SysSystemUtil.wrapper(systems);
        wrapperImages(systems);
        return systems;
    }

    /**
     * 填入应用图标、背景图的地址，即 /images/{图片ID}.png 在本服务下的完整地址
     */
    private void wrapperImages(List<SysSystem> systems) {
        // An empty list returns at once, before an IN condition is built from no ids.
        if (systems.isEmpty()) {
            return;
        }
        // Maps ids to systems so each image row can be written back onto its system.
        Map<String, SysSystem> systemById = systems.stream().collect(Collectors.toMap(SysSystem::getId, system -> system));
        // Only id, objectid and type are selected, so the image bytes are not loaded.
        sysImageService.list(Wrappers.lambdaQuery(SysImage.class).select(SysImage::getId, SysImage::getObjectid, SysImage::getType)
                .in(SysImage::getObjectid, systemById.keySet())).forEach(image -> {
            // The URL is built from the current request's context path, so this needs an active
            // request; for example, image id abc under context path /app gives the request's
            // scheme and host followed by /app/images/abc.png.
            String url = ServletUriComponentsBuilder.fromCurrentContextPath().path("/images/{id}.png").buildAndExpand(image.getId()).toUriString();
            // Rows of any other type are ignored.
            if (image.getType() == IMAGE_ICON) {
                systemById.get(image.getObjectid()).setLogoUrl(url);
            } else if (image.getType() == IMAGE_BACKGROUND) {
                systemById.get(image.getObjectid()).setBgUrl(url);
            }
        });
    }

    @Override
    public void saveGroup(SysGroup fileGroup) throws Exception {
        if (StrUtil.isBlank(fileGroup.getId())) {
            sysGroupService.wrapperEntity(fileGroup);
        }
        sysGroupService.saveOrUpdate(fileGroup);
    }

    /**
     * 应用(id)关联所选角色，并以 menuIds 作为这些角色在该应用下的菜单
     */
    @Override
    @Transactional
    public void saveRoleSystem(String id, List<String> roleIds, List<String> menuIds) {
        // Each role is linked to this one system and then given menuIds as its menus in that
        // system; the transaction rolls back every role if one fails.
        for (String roleId : roleIds) {
            sysRoleSystemService.saveRoleSystems(roleId, Collections.singletonList(id), false);
            sysRoleMenuService.saveRoleMenus(roleId, id, menuIds);
        }
    }

    /**
     * 删除分组，分组下的应用不再属于任何分组
     */
    @Override
    @Transactional
    public void deleteGroup(String id) throws Exception {
        // Systems are detached before the group row is removed, so none is left pointing at a
        // missing group.
        this.update(Wrappers.lambdaUpdate(SysSystem.class).set(SysSystem::getGroupid, null).eq(SysSystem::getGroupid, id));
        sysGroupService.removeById(id);
    }

    /**
     * 应用的菜单树：有下级的菜单为分组节点
     */
    @Override
    public List<AppMenuDTO> queryAppMenus(String key) throws Exception {
        SysSystem system = querySystemByKey(key);
        // An unknown key gives an empty list rather than null.
        if (system == null) {
            return new ArrayList<>();
        }
        return toAppMenus(sysMenuService.queryMenuTree(system.getId(), null));
    }

    private List<AppMenuDTO> toAppMenus(List<SysMenu> menus) {
        List<AppMenuDTO> result = new ArrayList<>();
        for (SysMenu menu : menus) {
            AppMenuDTO appMenu = new AppMenuDTO();
            appMenu.setId(menu.getId());
            appMenu.setName(menu.getName());
            appMenu.setKey(menu.getKey());
            // A menu with at least one child becomes a group node and is converted recursively;
            // any other menu becomes a leaf with null children. For example, A with children B and
            // C gives group A holding nodes B and C.
            boolean group = menu.getChildren() != null && !menu.getChildren().isEmpty();
            appMenu.setType(group ? AppNodeTypeEnum.group.getValue() : AppNodeTypeEnum.node.getValue());
            appMenu.setChildren(group ? toAppMenus(menu.getChildren()) : null);
            result.add(appMenu);
        }
        return result;
    }

    @Override
    public SysSystem querySystemByKey(String key) {
        // With throwEx false, this returns one of several matches, or null when the key is
        // unknown.
        return this.getOne(Wrappers.lambdaQuery(SysSystem.class).eq(SysSystem::getKey, key), false);
    }

    @Override
    public boolean saveSystemConsult(SysSystemConsult sysSystemConsult) {
        // True when the insert affected at least one row.
        return sysSystemConsultMapper.insert(sysSystemConsult) > 0;
    }

    /**
     * 咨询信息导出为 xls 附件；给出 startTime、endTime(yyyy-MM-dd HH:mm:ss)时只导出其间保存的咨询
     */
    @Override
    public void exportSystemConsult(Map<String, Object> resultMap, HttpServletResponse httpServletResponse) {
        // The bounds are inclusive (ge and le) and independent, so giving only startTime exports
        // everything from that moment on.
        String startTime = StrUtil.toStringOrNull(resultMap.get("startTime"));
        String endTime = StrUtil.toStringOrNull(resultMap.get("endTime"));
        // The ternaries keep DateUtil.parseDateTime from running on a blank value, since Java
        // evaluates the argument even when the condition is false.
        List<Map<String, Object>> rows = sysSystemConsultMapper.selectList(Wrappers.lambdaQuery(SysSystemConsult.class)
                .ge(StrUtil.isNotBlank(startTime), SysSystemConsult::getCreatetime, StrUtil.isBlank(startTime) ? null : DateUtil.parseDateTime(startTime))
                .le(StrUtil.isNotBlank(endTime), SysSystemConsult::getCreatetime, StrUtil.isBlank(endTime) ? null : DateUtil.parseDateTime(endTime))
                .orderByAsc(SysSystemConsult::getCreatetime)).stream().map(consult -> {
            // LinkedHashMap keeps the column order of phone, content and time; its keys become the
            // header row written below.
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("联系电话", consult.getTel());
            row.put("咨询内容", consult.getDesc());
            row.put("咨询时间", DateUtil.formatDateTime(consult.getCreatetime()));
            return row;
        }).collect(Collectors.toList());
        // ExcelUtil.getWriter() with no file writes in memory in xls format, matching the
        // attachment name.
        ExcelWriter excelWriter = ExcelUtil.getWriter();
        try {
            excelWriter.write(rows, true);
            // Headers are set before the body is flushed to the response stream; any failure is
            // wrapped in ServiceException, and the writer is closed in every case.
            httpServletResponse.setContentType("application/vnd.ms-excel;charset=utf-8");
            httpServletResponse.setHeader("Content-Disposition", "attachment;filename=systemConsult.xls");
            excelWriter.flush(httpServletResponse.getOutputStream(), true);
        } catch (Exception e) {
            throw new ServiceException(e);
        } finally {
            excelWriter.close();
        }
    }

    /**
     * saveFlag 与 roleIds 一一对应："1" 关联，其他解除关联
     */
    @Override
    public void saveSystemRoles(String id, List<String> roleIds, List<String> saveFlag) {
        // For example, roleIds [r1, r2, r3] with saveFlag ["1", "0", "1"] collects r1 and r3.
        // saveFlag must be at least as long as roleIds, because it is read by the same index.
        List<String> addIds = new ArrayList<>();
        for (int i = 0; i < roleIds.size(); i++) {
            if ("1".equals(saveFlag.get(i))) {
                addIds.add(roleIds.get(i));
            }
        }
        // Every listed role goes to delSystemRoles before the flagged ones are passed to
        // addSystemRoles.
        sysRoleSystemService.delSystemRoles(id, roleIds);
        sysRoleSystemService.addSystemRoles(id, addIds);
    }

    @Override
    public int queryCount(String type) {
        // A blank type counts all systems; otherwise the type must be numeric, or Integer.valueOf
        // throws NumberFormatException. The ternary keeps a blank type from being parsed.
        return this.count(Wrappers.lambdaQuery(SysSystem.class).eq(StrUtil.isNotBlank(type), SysSystem::getType, StrUtil.isNotBlank(type) ? Integer.valueOf(type) : null));
    }

    @Override
    public List<UserSystem> getUserSys() {
        // Returns the user system list held by UserSystemConfig as it is.
        return userSystemConfig.getUserSystem();
    }
}
