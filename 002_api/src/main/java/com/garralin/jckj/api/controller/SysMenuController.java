/*
 * Exposes HTTP endpoints under /menu for managing menus: saving, deleting, reordering, marking a
 * default, toggling resource isolation, and reading menus as a tree, by key, by id or per system.
 * Each handler builds a fresh ResponseDataBase, makes one call on the injected SysMenuService, and
 * for reads puts the result under the "data" key. The controller holds no state of its own beyond
 * the service reference. Access rules come from RequireAuth annotations, and write operations are
 * recorded through OpLog.
 */
package com.garralin.jckj.api.controller;

import cn.hutool.core.bean.BeanUtil;

import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.dto.SysMenuDTO;
import com.garralin.jckj.biz.entity.SysMenu;
import com.garralin.jckj.biz.service.sys.SysMenuService;
import com.garralin.sso.client.annotation.OpLog;
import com.garralin.sso.client.annotation.RequireAuth;
import com.garralin.sso.client.enums.OpTypeEnum;
import com.garralin.sso.client.enums.RoleLevelEnum;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The class-level RequireAuth asks for tenantAdmin; several read handlers below carry their own
 * RequireAuth with bizAdmin instead.
 */
@Api(tags = "菜单管理")
@RestController
@RequestMapping("/menu")
@RequireAuth(roleLevel = RoleLevelEnum.tenantAdmin)
public class SysMenuController {

    /**
     * The single collaborator; every handler delegates its work here.
     */
    @Autowired
    private SysMenuService menuSysService;

    @ApiOperation(value = "新增或修改菜单信息")
    @OpLog(name = "新增或修改菜单信息", opType = OpTypeEnum.update)
    @RequestMapping(value = "/saveOrUp",method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveOrUp(@Valid SysMenuDTO sysMenuDTO) throws Exception{
        // An untouched ResponseDataBase is returned, so success is signalled only by the absence
        // of an exception.
        ResponseDataBase responseDataBase=new ResponseDataBase();
        SysMenu menuSys=new SysMenu();
        // Hutool copies properties with matching names from the DTO onto a new entity, so the
        // service never sees the DTO type. A DTO field with no same-named entity property is
        // dropped. Because of @Valid, validation runs before this body is entered.
        BeanUtil.copyProperties(sysMenuDTO,menuSys);
        menuSysService.saveOrUp(menuSys);
        return responseDataBase;
    }

    /**
     * Both parameters are required, so a request missing systemId or group is rejected before the
     * service is called.
     */
    @ApiOperation(value = "查询树结构")
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    @RequestMapping(value = "/queryTree",method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryTree(HttpServletRequest request,
                                      @RequestParam(value = "systemId", required = true) String systemId,
                                      @RequestParam(value = "group", required = true) Integer group) throws Exception {

        ResponseDataBase responseDataBase=new ResponseDataBase();
        // The menu list for one system and group is placed under "data" exactly as the service
        // returns it.
        List<SysMenu> menuSys=menuSysService.queryMenuTree(systemId, group);
        responseDataBase.put("data",menuSys);
        return responseDataBase;
    }

    /**
     * The id is bound from a plain request parameter with no required flag, so it may arrive as
     * null.
     */
    @ApiOperation(value = "删除")
    @OpLog(name = "删除菜单信息", opType = OpTypeEnum.del)
    @RequestMapping(value = "/delete",method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase delete(String id) throws Exception {
        ResponseDataBase responseDataBase=new ResponseDataBase();
        menuSysService.deleteMenu(id);
        return responseDataBase;
    }

    /**
     * All five values are passed through unchanged, and the service alone interprets flag and
     * sort.
     */
    @ApiOperation(value = "排序置换")
    @RequestMapping(value = "/sortUp",method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase sortUp(Integer flag, String id, String pid, String systemId, Integer sort) throws Exception{
        ResponseDataBase responseDataBase=new ResponseDataBase();
        menuSysService.sortUp(flag, id, pid, systemId, sort);
        return responseDataBase;
    }

    /**
     * Delegates to setDefault and logs the change as an update.
     */
    @ApiOperation(value = "默认设置")
    @OpLog(name = "修改默认菜单", opType = OpTypeEnum.update)
    @RequestMapping(value = "/updateDefault",method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase updateDefault(String menuId){
        ResponseDataBase baseResponse = new ResponseDataBase();
        menuSysService.setDefault(menuId);
        return baseResponse;
    }

    /**
     * Accepts both GET and POST, and the menu found for the key and system is returned under
     * "data".
     */
    @ApiOperation(value = "根据菜单关键字获取菜单信息")
    @RequestMapping(value="/queryMenuByKey", method={RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    public ResponseDataBase queryMenuByKey(String menuKey, String systemId){
        ResponseDataBase baseResponse = new ResponseDataBase();
        SysMenu menu = menuSysService.queryMenuByKey(menuKey, systemId);
        baseResponse.put("data", menu);
        return baseResponse;
    }

    @ApiOperation(value = "设置菜单是否资源隔离")
    @OpLog(name = "设置菜单是否资源隔离", opType = OpTypeEnum.update)
    @RequestMapping(value = "/updateIsolate",method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase updateIsolate(String menuId, String tenantId, Integer flag){
        ResponseDataBase baseResponse = new ResponseDataBase();
        // flag is turned into a boolean by its sign: 1 gives true, while 0 or -3 give false. It
        // must not be null, because it is unboxed for the comparison.
        menuSysService.setIsolate(menuId, tenantId, flag > 0);
        return baseResponse;
    }

    @ApiOperation(value = "查询用户所属系统的菜单信息")
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    @RequestMapping(value="/userMenus", method={RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryUserMenus(String userId, String systemId){
        ResponseDataBase baseResponse = new ResponseDataBase();
        // The second argument is passed as a fixed true, and the HashMap from the service is
        // returned under "data" as is.
        HashMap menuSys=menuSysService.queryUserSystemMenus(systemId,true);
        baseResponse.put("data", menuSys);
        return baseResponse;
    }

    @ApiOperation(value = "根据id查询")
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    @RequestMapping(value = "/findOne",method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase findOne(@RequestParam(value = "id", required = true) String id){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The entity is loaded by primary key and placed under "data".
        SysMenu menuSys = menuSysService.getById(id);
        responseDataBase.put("data", menuSys);
        return responseDataBase;
    }
}
