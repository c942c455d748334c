/*
 * Keeps per-tenant space rows in step with the backend services of registered systems. The public
 * calls first resolve which registered systems a tenant and system pair maps to through
 * getRelRegisterSystems. For each backend address they then POST to its tenant/createSpace or
 * tenant/removeSpace endpoint and insert or delete the matching SysTenantSpace row.
 * checkSpaceStatus compares that same resolved list with the rows already marked created.
 * SyncDataProperties flags steer every step: whether the mapping goes through isolated tenant
 * menus or through the system record, whether auto-creation is on, and whether remote results and
 * failures are awaited and raised or only logged.
 */
package com.garralin.jckj.biz.service.sys.impl;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.biz.config.SyncDataProperties;
import com.garralin.jckj.biz.entity.SysMenu;
import com.garralin.jckj.biz.entity.SysMenuPath;
import com.garralin.jckj.biz.entity.SysSystem;
import com.garralin.jckj.biz.entity.SysTenant;
import com.garralin.jckj.biz.entity.SysTenantMenu;
import com.garralin.jckj.biz.entity.SysTenantSpace;
import com.garralin.jckj.biz.entity.SysTenantSystem;
import com.garralin.jckj.biz.enums.SystemTypeEnum;
import com.garralin.jckj.biz.enums.TenantSpaceStatusEnum;
import com.garralin.jckj.biz.mapper.SysMenuMapper;
import com.garralin.jckj.biz.mapper.SysMenuPathMapper;
import com.garralin.jckj.biz.mapper.SysSystemMapper;
import com.garralin.jckj.biz.mapper.SysTenantMapper;
import com.garralin.jckj.biz.mapper.SysTenantSpaceMapper;
import com.garralin.jckj.biz.mapper.SysTenantSystemMapper;
import com.garralin.jckj.biz.service.sys.SysTenantMenuService;
import com.garralin.jckj.biz.service.sys.SysTenantSpaceService;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.util.CommonLoginUserUtil;
import com.garralin.sso.client.util.HttpUtils;
import com.github.yulichang.base.MPJBaseServiceImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 租户收费空间 服务实现类
 */
@Service
public class SysTenantSpaceServiceImpl extends MPJBaseServiceImpl<SysTenantSpaceMapper, SysTenantSpace> implements SysTenantSpaceService {

    /**
     * Supplies the tenant's bound menus; consulted only when manual resource isolation is on.
     */
    @Autowired
    private SysTenantMenuService sysTenantMenuService;
    @Autowired
    private SysMenuMapper sysMenuMapper;
    @Autowired
    private SysMenuPathMapper sysMenuPathMapper;
    @Autowired
    private SysSystemMapper sysSystemMapper;
    @Autowired
    private SysTenantMapper sysTenantMapper;
    @Autowired
    private SysTenantSystemMapper sysTenantSystemMapper;
    @Autowired
    private SyncDataProperties syncDataProperties;

    private final static String TENANT_SPACE_CREATE="tenant/createSpace";
    private final static String TENANT_SPACE_REMOVE="tenant/removeSpace";
    private final static String TENANT_SPACE_CREATE_URL="/"+TENANT_SPACE_CREATE;
    private final static String TENANT_SPACE_REMOVE_URL="/"+TENANT_SPACE_REMOVE;
    /**
     * Returns None when no registered system applies, notCreated if any resolved system lacks a
     * row in created status, else created. Rows are loaded for the whole tenant and matched by
     * system id; e.g. resolved systems {s1, s2} with a created row for s1 only gives notCreated.
     */
    @Override
    public TenantSpaceStatusEnum checkSpaceStatus(String tenantId, String systemId) {
        List<SysSystem>  sysSystems= getRelRegisterSystems(tenantId,systemId);
        if(sysSystems.isEmpty()){
            return TenantSpaceStatusEnum.None;
        }
         LambdaQueryWrapper<SysTenantSpace> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysTenantSpace::getTenantid,tenantId);
        wrapper.eq(SysTenantSpace::getSpaceStatus,TenantSpaceStatusEnum.created.getValue());
        List<SysTenantSpace> sysTenantSpaces= list(wrapper);
        List<String> spaceSystemIds = sysTenantSpaces.stream().map(SysTenantSpace::getSystemid).collect(Collectors.toList());
        if(sysSystems.stream().anyMatch(f->!spaceSystemIds.contains(f.getId()))){
            return TenantSpaceStatusEnum.notCreated;
        }
        return TenantSpaceStatusEnum.created;
    }

    /**
     * A blank systemId means every system bound to the tenant in SysTenantSystem; otherwise it is
     * a comma-separated id list. Systems are handled in order and the first exception stops the
     * rest; it is logged and, unless ignoreTenantSpaceResult is set, rethrown as ServiceException,
     * so true only means no error escaped.
     */
    @Override
    public boolean createTenantSpace(String tenantId, String systemId) {
        List<String> systemIds=null;
        if(StrUtil.isBlank(systemId)){
            LambdaQueryWrapper< SysTenantSystem> wrapper = Wrappers.lambdaQuery();
            wrapper.eq(SysTenantSystem::getTenantid,tenantId);
            systemIds=sysTenantSystemMapper.selectList(wrapper).stream().map(f->f.getSystemid()).collect(Collectors.toList());
        }else{
            systemIds = Arrays.asList(systemId.split(","));
        }
        try {
            systemIds.forEach(f->this.createTenantSpaceOne(tenantId,f));
        } catch (Exception e) {
            log.error(e.getMessage());
            if(!syncDataProperties.isIgnoreTenantSpaceResult()) {
                throw new ServiceException(e);
            }
        }
        return true;
    }

    /**
     * Does nothing and returns false while auto-creation of tenant spaces is off. An empty
     * systemId removes nothing yet returns true; unlike creation there is no fallback to all bound
     * systems. Failures stop the loop and are rethrown unless results are ignored, as in
     * createTenantSpace.
     */
    @Override
    public boolean removeTenantSpace(String tenantId, String systemId) {
        if(!syncDataProperties.isAutoCreateTenantSpace()){
            return false;
        }
        if(ObjectUtil.isNotEmpty(systemId)){
            List<String> systemIds = Arrays.asList(systemId.split(","));
            if(ObjectUtil.isNotEmpty(systemIds)) {
                try {
                    systemIds.forEach(f->this.removeTenantSpaceOne(tenantId, f));
                } catch (Exception e) {
                    log.error(e.getMessage());
                    if(!syncDataProperties.isIgnoreTenantSpaceResult()) {
                        throw new ServiceException(e);
                    }
                }
            }
        }
        return true;
    }

    /**
     * 移除租户空间，调用子系统接口
     */
    private boolean removeTenantSpaceOne(String tenantId, String systemId) {
        // An empty resolution means there is nothing to remove, not an error.
        List<SysSystem> sysSystems= getRelRegisterSystems(tenantId,systemId);
        if(sysSystems.isEmpty()){
            return true;
        }
        //判断系统是否存在没有后端地址的
        SysSystem noSystem=  sysSystems.stream().filter(f->StrUtil.isBlank(f.getBackendUrl())).findFirst().orElse(null);
        // This check runs before any remote call, so one system without a backend address aborts
        // the whole removal with nothing sent.
        if(noSystem!=null){
            throw new ServiceException(String.format("【%s】系统未配置后端地址，请核查",noSystem.getName()));
        }
        SysTenant sysTenant=sysTenantMapper.selectById(tenantId);
        // The loaded tenant, stamped with the requested systemId and, when that system exists, its
        // key, is sent as the POST body to each backend.
        sysTenant.setSystemId(systemId);
        //设置系统key
        SysSystem exist = sysSystemMapper.selectById(systemId);
        if(ObjectUtil.isNotEmpty(exist)){
             sysTenant.setSystemKey(exist.getKey());
        }
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("tenantKey",sysTenant.getKey());
        Map<String, String> header=new HashMap<>();
        //采用缓存，可以让不同的子系统采用相同地址的情况也可以适用
        Map<String, String> cacheUrls =new HashMap<>();
        // The current login's token is forwarded in the access_token header of every backend call.
        header.put("access_token", CommonLoginUserUtil.getToken());
        for(SysSystem system:sysSystems){
            if(!cacheUrls.containsKey(system.getBackendUrl())){
                String url = system.getBackendUrl()+(StrUtil.endWith(system.getBackendUrl(),"/")?TENANT_SPACE_REMOVE:TENANT_SPACE_REMOVE_URL);
                try {
                    // The POST runs on a pooled thread; when ignoreTenantSpaceResult is set the
                    // future is never awaited, so the backend's answer and any failure go unseen
                    // here and the row is deleted regardless.
                    Future<Result<Void>> resultFuture = ThreadUtil.execAsync(() -> HttpUtils.postHttp(url + "?tenantKey=" + sysTenant.getKey(), paramMap, header, sysTenant, Void.class));
                    if(!syncDataProperties.isIgnoreTenantSpaceResult()) {
                        // Waiting here makes the calls sequential. A null or unsuccessful Result
                        // becomes a ServiceException, wrapped again by the catch, which stops the
                        // loop after rows of earlier systems were already deleted.
                        Result<Void> result = resultFuture.get();
                        if (result == null) {
                            throw new ServiceException(String.format("【%s】系统移除租户空间失败，请核查", system.getName()));
                        }
                        if (!result.isSuccess()) {
                            throw new ServiceException(String.format("【%s】系统移除租户空间失败:%s，请核查", system.getName(), result.getMessage()));
                        }
                    }
                }catch (Exception exception){
                    throw new ServiceException(exception);
                }
                // Recorded only after the call succeeded or was not awaited, so later systems
                // sharing this address skip the POST.
                cacheUrls.put(system.getBackendUrl(),system.getBackendUrl());
            }
            // Each system's row is removed, including systems whose shared address was already called.
            Map<String, Object> map=new HashMap<>();
            map.put("f_tenantid",tenantId);
            map.put("f_systemid",system.getId());
            // Deletes every row of this tenant and system, whatever its status.
            removeByMap(map);
        }
        return true;
    }

    /**
     * Mirrors removeTenantSpaceOne: resolves registered systems, rejects any without a backend
     * address before calling out, and sends the same tenant body and token. It then records a
     * created row for each system whose backend accepted, or for every unskipped system when
     * results are ignored.
     */
    private boolean createTenantSpaceOne(String tenantId, String systemId) {
        List<SysSystem> sysSystems= getRelRegisterSystems(tenantId,systemId);
        if(sysSystems.isEmpty()){
            return true;
        }
        //判断系统是否存在没有后端地址的
        SysSystem noSystem=  sysSystems.stream().filter(f->StrUtil.isBlank(f.getBackendUrl())).findFirst().orElse(null);
        if(noSystem!=null){
            throw new ServiceException(String.format("【%s】系统未配置后端地址，请核查",noSystem.getName()));
        }
        SysTenant sysTenant=sysTenantMapper.selectById(tenantId);
        sysTenant.setSystemId(systemId);
        //设置系统key
        SysSystem exist = sysSystemMapper.selectById(systemId);
        if(ObjectUtil.isNotEmpty(exist)){
            sysTenant.setSystemKey(exist.getKey());
        }
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("tenantKey",sysTenant.getKey());
        Map<String, String> header=new HashMap<>();
        //采用缓存，可以让不同的子系统采用相同地址的情况也可以适用
        Map<String, String> cacheUrls =new HashMap<>();
        header.put("access_token", CommonLoginUserUtil.getToken());
        for(SysSystem system:sysSystems){
            LambdaQueryWrapper<SysTenantSpace> wrapper = Wrappers.lambdaQuery();
            wrapper.eq(SysTenantSpace::getTenantid,tenantId);
            wrapper.eq(SysTenantSpace::getSystemid,system.getId());
            // An existing row for this tenant and system, whatever its status, skips the system
            // and its backend call; getOne expects at most one matching row.
            SysTenantSpace sysTenantSpace = this.getOne(wrapper);
            if(sysTenantSpace!=null){
                continue;
            }
            if(!cacheUrls.containsKey(system.getBackendUrl())){
                String url = system.getBackendUrl()+(StrUtil.endWith(system.getBackendUrl(),"/")?TENANT_SPACE_CREATE:TENANT_SPACE_CREATE_URL);
                try {
                    Future<Result<Void>> resultFuture = ThreadUtil.execAsync(() -> HttpUtils.postHttp(url + "?tenantKey=" + sysTenant.getKey(), paramMap, header, sysTenant, Void.class));
                    if(!syncDataProperties.isIgnoreTenantSpaceResult()) {
                        // When awaited, a failure throws before the row is written, so only
                        // systems whose backend succeeded get a created row, and systems handled
                        // earlier in the loop keep theirs.
                        Result<Void> result = resultFuture.get();
                        if (result == null) {
                            throw new ServiceException(String.format("【%s】系统创建租户空间失败，请核查", system.getName()));
                        }
                        if (!result.isSuccess()) {
                            throw new ServiceException(String.format("【%s】系统创建租户空间失败:%s，请核查", system.getName(), result.getMessage()));
                        }
                    }
                }catch (Exception exception){
                    throw new ServiceException(exception);
                }
            }
            sysTenantSpace= new SysTenantSpace();
            sysTenantSpace.setSpaceStatus(TenantSpaceStatusEnum.created.getValue());
            sysTenantSpace.setSystemid(system.getId());
            sysTenantSpace.setTenantid(tenantId);
            // The new entity has no id, so saveOrUpdate inserts it.
            this.saveOrUpdate(sysTenantSpace);
        }
        return true;
    }

    /**
     * 通过关联注册的项目获取注册的系统，并去重
     */
    private List<SysSystem> getRelRegisterSystems(String tenantId,String systemId){
        //判断是否开启手动资源隔离
        if(!syncDataProperties.isManualResourceIsolation()){
            //直接采用传递的系统参数
            SysSystem system= sysSystemMapper.selectById(systemId);
            // Without manual isolation the answer comes from the system record itself. A
            // non-Construct system is returned as is when auto-creation is off, and only when its
            // supportspace is 1 when auto-creation is on.
            if(!ObjectUtil.isEmpty(system)&&!system.getType().equals(SystemTypeEnum.Construct.getValue())) {
                //不是埋点系统，且不是开启自动创建租户空间，那么直接采用系统
                if(!syncDataProperties.isAutoCreateTenantSpace()) {
                    return Collections.singletonList(system);
                }else{
                    //是否开启收费
                    return ObjectUtil.equals(system.getSupportspace(), 1)?Collections.singletonList(system):Collections.emptyList();
                }
            }else if(syncDataProperties.isAutoCreateTenantSpace() && ObjectUtil.isNotEmpty(system)
                    &&system.getType().equals(SystemTypeEnum.Construct.getValue())
                    &&ObjectUtil.equals(system.getSupportspace(), 1)) {
                //获取项目下有没有注册的菜单
                List<SysMenu> menus = sysMenuMapper.selectByMap(MapUtil.of("f_systemid", system.getId()));
                // For a chargeable Construct system under auto-creation, the registered systems
                // are those reached by following relMenuId links from its menus; only
                // Register-type systems are kept.
                List<String> systemIds=getSystemIdsByRelMenuIds(menus);
                if(!systemIds.isEmpty()){
                    return sysSystemMapper.selectBatchIds(systemIds).stream().filter(f->f.getType().equals(SystemTypeEnum.Register.getValue())).collect(Collectors.toList());
                }
            }
            // Reached for a missing system, or a Construct system when auto-creation is off,
            // supportspace is not 1 or no linked system ids were found.
            return Collections.emptyList();
        }
        //获取租户关联绑定的菜单
        List<SysTenantMenu> sysTenantMenus = sysTenantMenuService.queryBindMenus(tenantId, systemId);
        sysTenantMenus=sysTenantMenus.stream().filter(f->f.getIsolate().intValue()==1).collect(Collectors.toList());
        if(sysTenantMenus.isEmpty()){
            return new ArrayList<>();
        }
        List<SysMenu> sysMenus = sysMenuMapper.selectBatchIds(sysTenantMenus.stream().map(SysTenantMenu::getMenuid).collect(Collectors.toList()));
        if(sysMenus.isEmpty()){
            return new ArrayList<>();
        }
        List<String> pathIds = sysMenus.stream().map(SysMenu::getPathId).collect(Collectors.toList());
        if(pathIds.isEmpty()){
            return new ArrayList<>();
        }
        List<SysMenuPath> sysMenuPaths = sysMenuPathMapper.selectBatchIds(pathIds);
        // Several paths can carry the same pid; the IN query below returns each system row once,
        // so duplicates drop out.
        List<String> systemIds = sysMenuPaths.stream().map(SysMenuPath::getPid).collect(Collectors.toList());
        if(systemIds.isEmpty()){
            return new ArrayList<>();
        }
        //多个埋点系统都可以有相同的注册系统，所以要过滤得到不同的系统,根据不同的注册系统下注册的地址
        return sysSystemMapper.selectBatchIds(systemIds).stream().filter(f->f.getType().equals(SystemTypeEnum.Register.getValue())).collect(Collectors.toList());

    }

    /**
     * 获取关联菜单下所有系统
     */
    private List<String> getSystemIdsByRelMenuIds(List<SysMenu> menus){
        if (menus == null || menus.isEmpty()) {
            return new ArrayList<>();
        }
        // Seeds a breadth-first walk with the distinct, non-blank relMenuIds of the given menus;
        // the same list also serves as the visited set.
        List<String> relMenuIds = menus.stream()
                .map(SysMenu::getRelMenuId)
                .filter(CharSequenceUtil::isNotBlank)
                .distinct()
                .collect(Collectors.toList());

        if (relMenuIds.isEmpty()) {
            return new ArrayList<>();
        }

        Set<String> systemIdSet = new HashSet<>();
        Queue<String> queue = new LinkedList<>(relMenuIds);
        // Each linked menu contributes its systemId and queues its own relMenuId if unseen, so
        // chains of any length are followed and cycles end. Example: starting from [B] with B→C
        // and C→B, it visits B then C, collects both system ids, and stops when C points back to
        // B.
        while (!queue.isEmpty()) {
            String menuId = queue.poll();
            SysMenu menu = sysMenuMapper.selectById(menuId);
            // Links to menus that no longer exist are skipped, not treated as errors.
            if (menu == null) {
                continue;
            }
            if (StrUtil.isNotBlank(menu.getSystemId())) {
                systemIdSet.add(menu.getSystemId());
            }
            if (StrUtil.isNotBlank(menu.getRelMenuId())) {
                String relMenuId = menu.getRelMenuId();
                if (!relMenuIds.contains(relMenuId)) {
                    queue.offer(relMenuId);
                    relMenuIds.add(relMenuId);
                }
            }
        }
        // The order of the returned ids is not defined, since they come from a HashSet.
        return new ArrayList<>(systemIdSet);
    }

}
