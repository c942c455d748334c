/*
 * Exposes HTTP endpoints under /role for managing roles and their links to systems, menus,
 * sub-functions and users, and each endpoint requires the bizAdmin role level. Every handler
 * builds a fresh ResponseDataBase and hands the work to one of four role services. Read handlers
 * put the service result under the "data" key, while write handlers return the response with no
 * data. Some handlers split comma-separated id strings into lists before calling the service, and
 * others pass the raw string unchanged. Only the tree query reads configuration from the
 * Environment, and it can end the caller's login session after answering.
 */
package com.garralin.jckj.api.controller;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.entity.SysMenu;
import com.garralin.jckj.biz.entity.SysRole;
import com.garralin.jckj.biz.entity.SysSubFunction;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.service.dev.unity.IUnityLoginService;
import com.garralin.jckj.biz.service.sys.SysRoleMenuService;
import com.garralin.jckj.biz.service.sys.SysRoleService;
import com.garralin.jckj.biz.service.sys.SysRoleSubFunctionService;
import com.garralin.jckj.biz.service.sys.SysRoleSystemService;
import com.garralin.sso.client.annotation.OpLog;
import com.garralin.sso.client.annotation.RequireAuth;
import com.garralin.sso.client.enums.OpTypeEnum;
import com.garralin.sso.client.enums.RoleLevelEnum;
import com.garralin.sso.client.util.CommonLoginUserUtil;
import com.github.xiaoymin.knife4j.annotations.ApiOperationSupport;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统角色 controller
 */
@Api(tags = "角色管理")
@RestController
@RequestMapping("/role")
@RequireAuth
public class SysRoleController {

    /**
     * Supplies the jckj.hidden-tenant-admin-role flag read by queryTree; when the property is
     * absent, the default of false applies and nothing is hidden.
     */
    @Autowired
    private Environment environment;
    /**
     * Handles role CRUD, tree, list, paging, counting, ordering and user binding, so most
     * endpoints delegate here.
     */
    @Autowired
    private SysRoleService sysRoleService;
    /**
     * Used only by queryTree, to log out the current token when the request marks the session as
     * temporary.
     */
    @Autowired
    private IUnityLoginService unityLoginService;
    /**
     * Handles role-to-menu links scoped by app, for the menus and saveRoleMenus endpoints.
     */
    @Autowired
    private SysRoleMenuService sysRoleMenuService;
    /**
     * Handles role-to-system links in both directions: the systems of a role and the roles of a
     * system.
     */
    @Autowired
    private SysRoleSystemService sysRoleSystemService;
    /**
     * Handles role-to-sub-function links scoped by menu.
     */
    @Autowired
    private SysRoleSubFunctionService sysRoleSubFunctionService;

    /**
     * 新增或修改角色信息
     *
     * @param role
     * @return
     * @throws Exception
     */
    @ApiOperation(value = "新增或修改")
    @OpLog(name = "新增或修改角色", opType = OpTypeEnum.update)
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    @RequestMapping(value = "/save", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveOrUp(SysRole role) throws Exception {
        // Spring binds the role from request parameters, not from a JSON body, because there is no
        // @RequestBody. The service decides whether to insert or update, and a successful call
        // returns an empty response.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysRoleService.saveOrUp(role);
        return responseDataBase;
    }

    /**
     * 查询树结构方法
     *
     * @param filterParam
     * @return
     * @throws Exception
     */
    @ApiOperation(value = "查询树结构")
    @ApiOperationSupport(ignoreParameters = {"tmp"})
    @RequestMapping(value = "/queryTree", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    public ResponseDataBase queryTree(HttpServletRequest request, Boolean tmp, String filterParam) throws Exception {
        // The try/finally makes the logout below run after the response is built and also when the
        // tree query throws, so a temporary session ends either way.
        try {
            ResponseDataBase responseDataBase = new ResponseDataBase();
            List<SysRole> roleTree = sysRoleService.queryTree(filterParam);
            // Filtering runs only when the tree is non-empty and the property is true. removeIf
            // tests only the elements of the returned list itself, so a matching entry is dropped
            // only at that level. ObjectUtil.equal is null-safe, so a role whose key is null is
            // kept rather than causing an error.
            if (ObjectUtil.isNotEmpty(roleTree) &&
                    environment.getProperty("jckj.hidden-tenant-admin-role", Boolean.class, Boolean.FALSE)) {
                // 如果开启将租户管理员角色隐藏
                roleTree.removeIf(sysRole -> ObjectUtil.equal(sysRole.getKey(), "租户管理员"));
            }
            responseDataBase.put("data", roleTree);
            return responseDataBase;
        } finally {
            // BooleanUtils.isTrue treats null as false. A request that omits tmp, which is hidden
            // from the API docs through ignoreParameters, never logs out; only an explicit true
            // does. The token comes from CommonLoginUserUtil for the current request.
            if (BooleanUtils.isTrue(tmp)) {
                unityLoginService.loginOut(request, CommonLoginUserUtil.getToken());
            }
        }
    }
    /**
     * 根据条件查询角色信息
     *
     * @param filterParam//过滤条件
     * @return
     * @throws Exception
     */
    @ApiOperation(value = "根据条件查询列表")
    @RequestMapping(value = "/queryList", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    public ResponseDataBase queryList(String filterParam) throws Exception {
        // Returns the flat list for the filter string without the tenant-admin hiding that
        // queryTree applies.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysRole> roles = sysRoleService.queryList(filterParam);
        responseDataBase.put("data", roles);
        return responseDataBase;
    }
    /**
     * 根据条件分页查询角色信息
     *
     * @param filterParam//过滤条件
     * @return
     * @throws Exception
     */
    @ApiOperation(value = "根据条件查询列表")
    @RequestMapping(value = "/queryPage", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    public ResponseDataBase queryPage(@RequestParam(value = "filterParam", required = false) String filterParam,
                                      @RequestParam(value = "page", required = true) Integer page,
                                      @RequestParam(value = "size", required = true) Integer size) throws Exception {
        // page and size are required, so Spring rejects a request missing either one before this
        // method runs. The IPage goes into "data" unchanged, so the client receives the records
        // together with the MyBatis-Plus paging totals.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        IPage<SysRole> pages = sysRoleService.queryPage(filterParam, page, size);
        responseDataBase.put("data", pages);
        return responseDataBase;

    }

    /**
     * 查询单个角色
     *
     * @param id
     * @param filterParam
     * @return
     * @throws Exception
     */
    @ApiOperation(value = "查询树结构")
    @RequestMapping(value = "/findOne", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    public ResponseDataBase findOne(@RequestParam(value = "id", required = true) String id,
                                    @RequestParam(value = "filterParam", required = false) String filterParam) throws Exception {
        // The id and the optional filter go straight to the service, and no existence check is
        // made here.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        SysRole role = sysRoleService.findOne(id, filterParam);
        responseDataBase.put("data", role);
        return responseDataBase;
    }

    /**
     * 删除方法
     *
     * @param id
     * @return
     * @throws Exception
     */
    @ApiOperation(value = "删除")
    @OpLog(name = "删除角色", opType = OpTypeEnum.del)
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    @RequestMapping(value = "/delete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase delete(String id) throws Exception {
        // id has no @RequestParam, so it is optional and can reach the service as null. The single
        // id goes through the same batchDelete service call as /batchDelete, so both endpoints
        // share one deletion path and its rules.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysRoleService.batchDelete(id);
        return responseDataBase;
    }

    /**
     * 批量删除方法
     *
     * @param ids
     * @return
     * @throws Exception
     */
    @ApiOperation(value = "批量删除")
    @OpLog(name = "批量删除信息", opType = OpTypeEnum.del)
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    @RequestMapping(value = "/batchDelete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase batchDelete(@RequestParam(value = "ids", required = true) String ids) throws Exception {
        // ids is passed as the raw string, and the service decides how to split it.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysRoleService.batchDelete(ids);
        return responseDataBase;
    }

    /**
     * 查询关联用户列表
     *
     * @param roleId
     * @return
     * @throws Exception
     */
    @ApiOperation(value = "查询角色关联的用户")
    @RequestMapping(value = "/users", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    public ResponseDataBase queryRelUsers(@RequestParam(value = "roleId", required = true) String roleId) throws Exception {
        // Returns the users currently bound to roleId, with no paging.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysUser> users = sysRoleService.queryRelUsers(roleId);
        responseDataBase.put("data", users);
        return responseDataBase;
    }

    /**
     * 查询角色关联用户列表和非关联用户列表
     *
     * @param roleId
     * @return
     * @throws Exception
     */
    @ApiOperation(value = "查询角色关联/非关联的用户")
    @RequestMapping(value = "/pageUsers", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    public ResponseDataBase queryPageUsers(@RequestParam(value = "roleId", required = false) String roleId,
                                           @RequestParam(value = "noRoleId", required = false) String noRoleId,
                                           @RequestParam(value = "filterParam", required = false) String filterParam,
                                           @RequestParam(value = "sortParam", required = false) String sortParam,
                                           @RequestParam(value = "page", required = true) Integer page,
                                           @RequestParam(value = "size", required = true) Integer size) throws Exception {
        // roleId, noRoleId, filterParam and sortParam are all optional and forwarded unchanged;
        // only page and size are required.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        IPage<SysUser> users = sysRoleService.queryPageUsers(roleId, noRoleId, filterParam, sortParam, page, size);
        responseDataBase.put("data", users);
        return responseDataBase;
    }

    /**
     * 排序置换
     *
     * @param id   节点id
     * @param pid  父id
     * @param flag 排序标记
     * @return
     * @throws Exception
     */

    @ApiOperation(value = "排序置换")
    @RequestMapping(value = "/sort", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    public ResponseDataBase sortUp(@RequestParam(value = "id", required = true) String id,
                                   @RequestParam(value = "pid", required = true) String pid,
                                   @RequestParam(value = "flag", required = true) Integer flag) throws Exception {
        // Moves node id within parent pid, and sortRoles defines what the integer values of flag
        // mean.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysRoleService.sortRoles(id, pid, flag);
        return responseDataBase;
    }

    /**
     * 拖拽节点置换
     *
     * @param id    节点id
     * @param refId 参照节点id
     * @param type  类型
     * @return
     * @throws Exception
     */

    @ApiOperation(value = "排序置换")
    @RequestMapping(value = "/drag", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    public ResponseDataBase drag(@RequestParam(value = "id", required = true) String id,
                                 @RequestParam(value = "refId", required = true) String refId,
                                 @RequestParam(value = "type", required = true) String type) throws Exception {
        // Repositions node id relative to refId, with type passed as a string for dragRoleNode to
        // interpret.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysRoleService.dragRoleNode(id, refId, type);
        return responseDataBase;
    }

    /**
     * 根据条件查询角色个数
     *
     * @param filterParam//过滤条件
     * @return
     * @throws Exception
     */
    @ApiOperation(value = "根据条件查询个数")
    @RequestMapping(value = "/queryCount", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    public ResponseDataBase queryCount(String filterParam) throws Exception {
        // The count is a plain int boxed into "data".
        ResponseDataBase responseDataBase = new ResponseDataBase();
        int count = sysRoleService.queryCount(filterParam);
        responseDataBase.put("data", count);
        return responseDataBase;
    }


    /**
     * 修改关联的系统信息
     *
     * @param id        角色ID
     * @param systemIds 系统ID ,号分割
     * @param isClear   是否删除已经存在的信息 默认 是
     * @return
     */
    @ApiOperation(value = "修改关联的系统信息")
    @OpLog(name = "修改关联的系统信息", opType = OpTypeEnum.update)
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    @RequestMapping(value = "/saveRelateSystems", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveRelateSystemsAndApps(
            @RequestParam(value = "id", required = true) String id,
            @RequestParam(value = "systemIds", required = false) String systemIds,
            @RequestParam(value = "isClear", required = false, defaultValue = "true") Boolean isClear) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Starting with an empty list means a missing or blank systemIds yields no ids;
        // StrUtil.isNotBlank also treats whitespace-only input as blank.
        List<String> systemIdList = new ArrayList<>();
        if (StrUtil.isNotBlank(systemIds)) {
            // Arrays.asList gives a fixed-size list backed by the split array, so the service
            // cannot add or remove elements. Example: "s1,s2," splits to [s1, s2] because
            // String.split drops trailing empty strings, while "s1,,s2" keeps an empty middle
            // element.
            systemIdList = Arrays.asList(systemIds.split(","));
        }
        // With no ids the service is not called at all, so existing links stay in place even
        // though isClear defaults to true when omitted.
        if (systemIdList.size() > 0) {
            sysRoleSystemService.saveRoleSystems(id, systemIdList, isClear);
        }
        return responseDataBase;
    }

    /**
     * 查询关联的系统信息
     *
     * @param id 角色ID
     * @return
     */
    @ApiOperation(value = "查询角色关联的系统")
    @RequestMapping(value = "/relateSystems", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    public ResponseDataBase relateApps(@RequestParam(value = "id", required = true) String id) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The fixed second argument true is a flag whose meaning is defined by queryRoleSystems.
        responseDataBase.put("data", sysRoleSystemService.queryRoleSystems(id, true));
        return responseDataBase;
    }

    /**
     * 删除关联的系统信息
     *
     * @param id        角色ID
     * @param systemIds 系统ID ,号分割
     * @return
     */
    @ApiOperation(value = "删除关联的系统信息")
    @OpLog(name = "删除关联的系统信息", opType = OpTypeEnum.update)
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    @RequestMapping(value = "/removeRelateSystems", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase removeRelateSystemsAndApps(
            @RequestParam(value = "id", required = true) String id,
            @RequestParam(value = "systemIds", required = true) String systemIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // systemIds is required but not checked for blankness here. An empty value splits into a
        // list holding one empty string, and a whitespace-only value becomes a single-element
        // list; either is passed on as is.
        sysRoleSystemService.removeRoleSystem(id, Arrays.asList(systemIds.split(",")));
        return responseDataBase;
    }

    /**
     * 查看关联的菜单信息
     *
     * @param id
     * @return
     */
    @ApiOperation(value = "查看关联的菜单信息")
    @RequestMapping(value = "/menus", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    public ResponseDataBase queryRelateMenus(@RequestParam(value = "id", required = true) String id,
                                             @RequestParam(value = "appId", required = true) String appId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Menus are scoped by both the role id and appId, and both parameters are required.
        List<SysMenu> menus = sysRoleMenuService.queryRelateMenus(id, appId);
        responseDataBase.put("data", menus);
        return responseDataBase;
    }

    /**
     * 保存关联的菜单信息
     *
     * @param id
     * @return
     */
    @ApiOperation(value = "保存(删除)关联的菜单信息")
    @OpLog(name = "保存(删除)关联的菜单信息", opType = OpTypeEnum.update)
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    @RequestMapping(value = "/saveRoleMenus", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveRoleMenus(@RequestParam(value = "id", required = true) String id,
                                          @RequestParam(value = "appId", required = true) String appId,
                                          @RequestParam(value = "menuIds", required = false) String menuIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Unlike saveRelateSystems, this path still calls the service when menuIds is blank,
        // passing an empty list. saveRoleMenus decides what an empty list does to the existing
        // links.
        List<String> menuIdList = new ArrayList<>();
        if (StrUtil.isNotBlank(menuIds)) {
            menuIdList = Arrays.asList(menuIds.split(","));
        }
        sysRoleMenuService.saveRoleMenus(id, appId, menuIdList);
        return responseDataBase;
    }


    /**
     * 查询系统关联的角色信息
     *
     * @param systemId
     * @return
     */
    @ApiOperation(value = "查询系统关联的角色")
    @RequestMapping(value = "/systemRelateRoles", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    public ResponseDataBase querySystemRoles(@RequestParam String systemId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // This is the reverse lookup: the roles linked to one system. A bare @RequestParam makes
        // systemId required.
        responseDataBase.put("data", sysRoleSystemService.systemRelateRoles(systemId));
        return responseDataBase;
    }

    /**
     * 保存(删除)系统关联的角色
     *
     * @param systemId
     * @return
     */
    @ApiOperation(value = "保存(删除)系统关联的角色")
    @RequestMapping(value = "/saveSystemRoles", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    public ResponseDataBase saveSystemRoles(@RequestParam String systemId, String roleIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // roleIds has no @RequestParam, so it is optional, may be null, and is forwarded unsplit.
        sysRoleSystemService.saveSystemRoles(systemId, roleIds);
        return responseDataBase;
    }

    /**
     * 查看关联的功能点信息
     *
     * @param id
     * @return
     */
    @ApiOperation(value = "查看关联的功能点信息")
    @RequestMapping(value = "/subFunctions", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    public ResponseDataBase queryRelateSubFunction(@RequestParam(value = "id", required = true) String id,
                                                   @RequestParam(value = "menuId", required = true) String menuId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Lists the sub-functions for one role within one menu, and both ids are required.
        List<SysSubFunction> subFunctions = sysRoleSubFunctionService.queryRelateSubFunctionList(id, menuId);
        responseDataBase.put("data", subFunctions);
        return responseDataBase;
    }

    /**
     * 保存(删除)关联的功能点信息
     *
     * @param id
     * @return
     */
    @ApiOperation(value = "保存(删除)关联的功能点信息")
    @OpLog(name = "保存(删除)关联的功能点信息", opType = OpTypeEnum.update)
    @RequestMapping(value = "/saveRoleSubFunctions", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    public ResponseDataBase saveRoleSubFunctions(@RequestParam(value = "id", required = true) String id,
                                                 @RequestParam(value = "menuId", required = true) String menuId,
                                                 @RequestParam(value = "subFunctionIds", required = false) String subFunctionIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Follows the same pattern as saveRoleMenus: a blank subFunctionIds becomes an empty list,
        // and the service is still called with it.
        List<String> subFunctionList = new ArrayList<>();
        if (StrUtil.isNotBlank(subFunctionIds)) {
            subFunctionList = Arrays.asList(subFunctionIds.split(","));
        }
        sysRoleSubFunctionService.saveRoleSubFunctions(id, menuId, subFunctionList);
        return responseDataBase;
    }

    /**
     * 修改角色关联的用户信息
     *
     * @param roleId  角色ID
     * @param userIds 用户ID
     * @return
     */
    @ApiOperation(value = "修改角色关联的用户信息")
    @OpLog(name = "修改角色关联的用户信息", opType = OpTypeEnum.update)
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    @RequestMapping(value = "/bindUsers", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase bindUsers(
            @RequestParam(value = "roleId", required = true) String roleId,
            @RequestParam(value = "userIds", required = true) String userIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // userIds is required and passed to bindUsers as a single unsplit string.
        sysRoleService.bindUsers(roleId, userIds);
        return responseDataBase;
    }

    /**
     * 移除角色关联的用户信息
     *
     * @param roleId  角色ID
     * @param userIds 用户ID
     * @return
     */
    @ApiOperation(value = "移除角色关联的用户信息")
    @OpLog(name = "移除角色关联的用户信息", opType = OpTypeEnum.update)
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    @RequestMapping(value = "/removeUsers", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase removeUsers(
            @RequestParam(value = "roleId", required = true) String roleId,
            @RequestParam(value = "userIds", required = true) String userIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Mirrors bindUsers: removeBindUsers receives roleId and the same unsplit userIds format.
        sysRoleService.removeBindUsers(roleId, userIds);
        return responseDataBase;
    }

}
