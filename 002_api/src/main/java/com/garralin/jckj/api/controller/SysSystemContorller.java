/*
 * Serves the /system endpoints that manage registered systems, their groups and the assignment of
 * roles and menus to a system, plus lookups of system info, counts and encryption methods. Each
 * handler builds a fresh ResponseDataBase and calls one SystemService method, or PasswordUtil for
 * the encryption list. Query results go under the "data" key, while the handlers that change data
 * return the response empty. The class-level @RequireAuth covers every endpoint unless a method
 * declares its own, as queryInfoByKey and queryListByUser do. Every endpoint that changes data
 * carries @OpLog with an update or del type.
 */
package com.garralin.jckj.api.controller;

import cn.hutool.core.util.StrUtil;

import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.sso.client.annotation.OpLog;
import com.garralin.sso.client.annotation.RequireAuth;
import com.garralin.sso.client.enums.OpTypeEnum;
import com.garralin.sso.client.enums.RoleLevelEnum;
import com.garralin.jckj.biz.dto.AppMenuDTO;
import com.garralin.jckj.biz.dto.SystemInfoDTO;
import com.garralin.jckj.biz.entity.SysGroup;
import com.garralin.jckj.biz.entity.SysSystem;
import com.garralin.jckj.biz.service.sys.SystemService;
import com.garralin.jckj.biz.util.PasswordUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Api(tags = "系统管理")
@RestController
@RequestMapping("/system")
@RequireAuth
public class SysSystemContorller {
    /**
     * Backs every endpoint except queryEncryption.
     */
    @Autowired
    private SystemService sysSystemService;
    /**
     * Read only by queryEncryption.
     */
    @Autowired
    private PasswordUtil passwordUtil;

    @ApiOperation("新增或修改系统信息")
    @OpLog(name = "新增或修改系统信息", opType = OpTypeEnum.update)
    @RequestMapping(value = "/save",method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveOrUp( SysSystem sysNsSystem, @RequestParam(value = "logofile", required = false) MultipartFile logofile, @RequestParam(value = "bgfile", required = false) MultipartFile bgfile) throws Exception{
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysSystemService.saveOrUp(sysNsSystem, logofile, bgfile);
        return responseDataBase;
    }
    @ApiOperation("删除")
    @OpLog(name = "删除系统信息", opType = OpTypeEnum.del)
    @RequestMapping(value = "/delete",method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase deleteInfo( @RequestParam(value = "id", required = false) String id,
                                        @RequestParam(value = "ids", required = false) String ids) throws Exception{
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // A non-blank ids takes precedence over id. For example, id="a" with ids="b,c" sends
        // "b,c", and id="a" with ids="  " sends "a". If both are absent, null is passed. The
        // chosen string goes to the service as a single value, without splitting.
        String validIds = StrUtil.isBlank(ids) ? id : ids;
        sysSystemService.deleteSystems(validIds);
        return responseDataBase;
    }

    @RequireAuth(roleLevel = RoleLevelEnum.None)
    @ApiOperation("查询系统相关信息以及菜单(根据权限过滤)")
    @RequestMapping(value = "/queryInfoByKey",method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryInfoByKey(HttpServletRequest request, String systemKey, String key, String tenantKey) throws Exception{
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // key wins over systemKey whenever key is non-empty. isNotEmpty treats " " as present,
        // unlike the isBlank test in deleteInfo.
        SystemInfoDTO systemInfo = sysSystemService.querySystemInfoByUser(StrUtil.isNotEmpty(key)?key:systemKey);
        responseDataBase.put("data",systemInfo);
        return responseDataBase;
    }
    @ApiOperation("查询系统相关信息以及菜单(返回所有)")
    @RequestMapping(value = "/queryInfoByKey2",method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryInfoByKey2(HttpServletRequest request, String key) throws Exception{
        ResponseDataBase responseDataBase = new ResponseDataBase();
        SystemInfoDTO systemInfo = sysSystemService.queryInfo(key);
        responseDataBase.put("data",systemInfo);
        return responseDataBase;
    }
    /**
     * Replaces the class-level requirement with RoleLevelEnum.commonUser. The user is not taken from a
     * parameter here.
     */
    @RequireAuth(roleLevel = RoleLevelEnum.commonUser)
    @ApiOperation("查询用户授权的应用列表")
    @RequestMapping(value = "/queryListByUser",method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryListByUser(HttpServletRequest request){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysSystem> systemList=sysSystemService.querySystemListByUser();
        responseDataBase.put("data",systemList);
        return responseDataBase;
    }
    @ApiOperation("查询列表")
    @RequestMapping(value = "/queryList",method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryList() throws Exception{
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysSystem> sysNSystems=sysSystemService.queryList();
        responseDataBase.put("data",sysNSystems);
        return responseDataBase;
    }

    /**
     * roleId is required, so a request without it is rejected by Spring before the service is
     * called.
     */
    @ApiOperation("查询系统列表")
    @RequestMapping(value = "/queryListNotInRole",method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryListNotInRole(@RequestParam(value = "roleId", required = true) String roleId) throws Exception{
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysSystem> sysNSystems=sysSystemService.queryListNotInRole(roleId);
        responseDataBase.put("data",sysNSystems);
        return responseDataBase;
    }
    /**
     * id and state are bound by name and are optional. A missing state arrives as a null Integer
     * rather than failing binding. No range of state values is checked here.
     */
    @ApiOperation("状态启用")
    @OpLog(name = "修改系统状态", opType = OpTypeEnum.update)
    @RequestMapping(value = "/stateUp",method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase stateUp(String id, Integer state) throws Exception{
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysSystemService.stateUp(id, state);
        return responseDataBase;
    }

    @ApiOperation("查询所有信息")
    @RequestMapping(value = "/queryAll",method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryAll() throws Exception{
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysSystem> sysNSystems=sysSystemService.queryAll();
        responseDataBase.put("data",sysNSystems);
        return responseDataBase;
    }

    /**
     * type is optional and is passed to the service as null when absent.
     */
    @ApiOperation("应用统计")
    @RequestMapping(value = "/queryCount",method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryCount(String type) throws Exception{
        ResponseDataBase responseDataBase = new ResponseDataBase();
        responseDataBase.put("data",sysSystemService.queryCount(type));
        return responseDataBase;
    }

    @ApiOperation("查询用户体系")
    @RequestMapping(value = "/userSys",method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryUserSys() throws Exception{
        ResponseDataBase responseDataBase = new ResponseDataBase();
        responseDataBase.put("data",sysSystemService.getUserSys());
        return responseDataBase;
    }

    /**
     * The list comes from PasswordUtil, not from SystemService.
     */
    @ApiOperation("查询加密方式")
    @RequestMapping(value = "/encryption",method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryEncryption() throws Exception{
        ResponseDataBase responseDataBase = new ResponseDataBase();
        responseDataBase.put("data",passwordUtil.getEncryptMethod());
        return responseDataBase;
    }

    /**
     * Mapped for GET as well as POST. SysGroup is filled from request parameters by property name.
     */
    @ApiOperation("新增或修改系统分组")
    @OpLog(name = "新增或修改系统分组", opType = OpTypeEnum.update)
    @RequestMapping(value = "/saveGroup",method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveGroup(SysGroup group) throws Exception{
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysSystemService.saveGroup(group);
        return responseDataBase;
    }

    @ApiOperation("查询系统分组")
    @RequestMapping(value = "/systemGroups",method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryAppGroups(HttpServletRequest request) throws Exception{
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysGroup> groups =sysSystemService.queryGroupSystems();
        responseDataBase.put("data",groups);
        return responseDataBase;

    }

    @ApiOperation("删除应用组")
    @OpLog(name = "删除应用组", opType = OpTypeEnum.del)
    @RequestMapping(value = "/deleteGroup",method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase deleteGroup(String groupId) throws Exception{
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysSystemService.deleteGroup(groupId);
        return responseDataBase;
    }

    /**
     * key is optional and passed through as is; the controller applies no filtering to the
     * returned tree.
     */
    @ApiOperation("查询应用菜单树")
    @RequestMapping(value = "/queryAppMenuTree",method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryAppMenuTree(HttpServletRequest request, String key) throws Exception{
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<AppMenuDTO> appMenuTrees= sysSystemService.queryAppMenus(key);
        responseDataBase.put("data",appMenuTrees);
        return responseDataBase;
    }

    @ApiOperation("保存用户关联的菜单信息")
    @OpLog(name = "保存用户关联的菜单信息", opType = OpTypeEnum.update)
    @RequestMapping(value = "/saveRoleSystem",method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveRoleMenus(@RequestParam(value = "id", required = true) String id,
                                          @RequestParam(value = "roleIds", required = true) String roleIds,
                                          @RequestParam(value = "menuIds", required = true) String menuIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Starting from an empty list means a blank roleIds gives the service an empty list, never
        // null. Otherwise split keeps inner empty strings and drops trailing ones, and it does not
        // trim: "r1,,r2" gives ["r1","","r2"], "r1," gives ["r1"], and "r1, r2" gives ["r1","
        // r2"]. Arrays.asList returns a fixed-size list, so the service cannot add to it or remove
        // from it.
        List<String> roleIdList = new ArrayList<>();
        if(StrUtil.isNotBlank(roleIds)){
            roleIdList = Arrays.asList(roleIds.split(","));
        }
        // menuIds is split under the same rules as roleIds. A blank menuIds therefore yields an
        // empty menu list even when roleIds is not blank.
        List<String> menuIdList = new ArrayList<>();
        if(StrUtil.isNotBlank(menuIds)){
            menuIdList = Arrays.asList(menuIds.split(","));
        }
        sysSystemService.saveRoleSystem(id,roleIdList, menuIdList);
        return responseDataBase;
    }

}
