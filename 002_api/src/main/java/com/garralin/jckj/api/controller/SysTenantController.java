/*
 * Exposes super-admin REST endpoints under /tenant that manage tenants and what each tenant is
 * bound to: users, systems, menus, regions, organizations and sub-functions. Each handler creates
 * a ResponseDataBase and hands the work to one of the injected tenant services. Query handlers
 * place the service result under the "data" key. Binding systems ties two services together:
 * createTenantSpace runs first through sysTenantSpaceService, and its response code decides
 * whether sysTenantSystemService stores the binding. Removal runs the same two steps in reverse
 * order inside a single transaction that rolls back on any exception. A few endpoints declare
 * their own @RequireAuth level, so logged-in ordinary users, or callers identified by app id and
 * secret headers, can reach them.
 */
package com.garralin.jckj.api.controller;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.base.constants.CommonConstants;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.biz.entity.SysRegion;
import com.garralin.jckj.biz.entity.SysSystem;
import com.garralin.jckj.biz.entity.SysTenant;
import com.garralin.jckj.biz.entity.SysTenantMenu;
import com.garralin.jckj.biz.entity.SysTenantSubFunction;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.service.login.ISsoAppService;
import com.garralin.jckj.biz.service.sys.SysTenantMenuService;
import com.garralin.jckj.biz.service.sys.SysTenantOrganizationService;
import com.garralin.jckj.biz.service.sys.SysTenantRegionService;
import com.garralin.jckj.biz.service.sys.SysTenantService;
import com.garralin.jckj.biz.service.sys.SysTenantSpaceService;
import com.garralin.jckj.biz.service.sys.SysTenantSubFunctionService;
import com.garralin.jckj.biz.service.sys.SysTenantSystemService;
import com.garralin.jckj.biz.service.sys.SysUserTenantService;
import com.garralin.sso.client.annotation.OpLog;
import com.garralin.sso.client.annotation.RequireAuth;
import com.garralin.sso.client.enums.OpTypeEnum;
import com.garralin.sso.client.enums.RoleLevelEnum;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.util.CommonLoginUserUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The superAdmin role level is declared once for the whole controller. queryTenants,
 * queryTenantByKey and checkTenantAdmin carry commonUser on the method itself, and
 * queryUserTenants carries None.
 */
@Api(tags = "租户管理")
@RestController
@RequestMapping("/tenant")
@RequireAuth(roleLevel = RoleLevelEnum.superAdmin)
public class SysTenantController {

    @Autowired
    private SysTenantService sysTenantService;

    @Autowired
    private SysUserTenantService sysUserTenantService;

    @Autowired
    private SysTenantSystemService sysTenantSystemService;

    @Autowired
    private SysTenantMenuService sysTenantMenuService;

    @Autowired
    private SysTenantRegionService sysTenantRegionService;

    @Autowired
    private SysTenantOrganizationService sysTenantOrganizationService;

    @Autowired
    private SysTenantSubFunctionService sysTenantSubFunctionService;

    @Autowired
    private ISsoAppService ssoAppService;

    /**
     * Used by createTenantSpace and removeBindSystems, and reached by bindSystem through
     * createTenantSpace.
     */
    @Autowired
    private SysTenantSpaceService sysTenantSpaceService;

    @ApiOperation("保存租户")
    @OpLog(name = "保存租户",opType = OpTypeEnum.add)
    @RequestMapping(value = "/saveOrUp", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @Transactional(noRollbackFor = Exception.class)
    public ResponseDataBase save(SysTenant sysTenant) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysTenantService.saveOrUp(sysTenant);
        return responseDataBase;
    }

    /**
     * id is required and goes to the service unchanged. The client gets a response with no data
     * entry, so a failure shows up only as an exception from the service.
     */
    @ApiOperation("删除租户")
    @OpLog(name = "删除租户",opType = OpTypeEnum.del)
    @RequestMapping(value = "/delete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @Transactional(noRollbackFor = Exception.class)
    public ResponseDataBase delete(@RequestParam String id) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysTenantService.delete(id);
        return responseDataBase;
    }

    /**
     * page and size are required, while filterParam may be absent and then reaches the service as
     * null. The page object returned by the service is sent back as it is under "data".
     */
    @ApiOperation("分页查询租户(包括管理的项)")
    @RequestMapping(value = "/queryPage", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryPage(@RequestParam(value = "filterParam", required = false) String filterParam,
                                      @RequestParam(value = "page") Integer page,
                                      @RequestParam(value = "size") Integer size) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        responseDataBase.put("data", sysTenantService.queryPage(filterParam, page, size));
        return responseDataBase;
    }

    /**
     * userIds is a single string passed to bindUsers unchanged, so splitting several ids happens
     * in the service. isAdmin is required and applies to every user in that one call.
     */
    @ApiOperation("新增租户人员")
    @OpLog(name = "新增业务人员",opType = OpTypeEnum.update)
    @RequestMapping(value = "/addTenantUsers", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @Transactional(noRollbackFor = Exception.class)
    public ResponseDataBase addTenantUsers(@RequestParam String userIds,
                                           @RequestParam String tenantId,
                                           @RequestParam Integer isAdmin) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysUserTenantService.bindUsers(userIds, tenantId, isAdmin);
        return responseDataBase;
    }

    /**
     * The arguments go to removeBindUsers as tenantId then userIds, which is the reverse of
     * bindUsers in addTenantUsers, where userIds comes before tenantId.
     */
    @ApiOperation("删除租户人员")
    @OpLog(name = "删除业务人员",opType = OpTypeEnum.del)
    @RequestMapping(value = "/deleteTenantUsers", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @Transactional(noRollbackFor = Exception.class)
    public ResponseDataBase deleteTenantUsers(@RequestParam String tenantId, @RequestParam String userIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysUserTenantService.removeBindUsers(tenantId, userIds);
        return responseDataBase;
    }

    /**
     * Although this is a read, it is mapped to POST. tenantId, page and size are required, and the
     * page of SysUser built by the service for that tenant is returned under "data".
     */
    @ApiOperation("查询非关联的用户")
    @RequestMapping(value = "/pageUsers", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryPageUsers(@RequestParam(value = "filterParam", required = false) String filterParam,
                                           @RequestParam(value = "tenantId", required = true) String tenantId,
                                           @RequestParam(value = "page", required = true) Integer page,
                                           @RequestParam(value = "size", required = true) Integer size
    ) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        IPage<SysUser> users = sysUserTenantService.queryPageUsers(filterParam, tenantId, page, size);
        responseDataBase.put("data", users);
        return responseDataBase;
    }

    /**
     * The user id comes from the login context, not from a request parameter, so a caller only
     * ever gets tenants tied to its own id. The flag passed here is true, while queryUserTenants
     * passes false for the same lookup.
     */
    @RequireAuth(roleLevel = RoleLevelEnum.commonUser)
    @ApiOperation("获取当前用户管理的所有租户空间")
    @RequestMapping(value = "/getTenants", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryTenants() {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        String userId = CommonLoginUserUtil.getUserId();
        List<SysTenant> sysTenants = sysTenantService.queryByUserId(userId,true);
        responseDataBase.put("data", sysTenants);
        return responseDataBase;
    }

    @RequireAuth(roleLevel = RoleLevelEnum.commonUser)
    @ApiOperation("获取指定租户key的详细租户信息")
    @RequestMapping(value = "/getTenantByKey", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryTenantByKey(String key) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        SysTenant sysTenant = sysTenantService.queryByKey(key);
        responseDataBase.put("data", sysTenant);
        return responseDataBase;
    }

    @ApiOperation("关联系统")
    @OpLog(name = "关联系统",opType = OpTypeEnum.update)
    @RequestMapping(value = "/bindSystems", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase bindSystem(@RequestParam String tenantId,
                                       @RequestParam String systemIds) {
        // There is no transaction here; the space is created before the binding is stored, and a
        // failed creation is answered without binding.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        //创建租户对应的空间
        ResponseDataBase spaceResponse = createTenantSpace(tenantId,systemIds);
        // Any CODE other than STATUS_SUCCESS, such as the error built in createTenantSpace, sends
        // that space response straight back to the client and skips the binding step.
        if (ObjectUtil.notEqual(CommonConstants.STATUS_SUCCESS, spaceResponse.get(CommonConstants.CODE))) {
            return spaceResponse;
        }
        //关联到租户
        sysTenantSystemService.bindSystems(tenantId, systemIds);
        // On success a new, empty response is returned rather than spaceResponse.
        return responseDataBase;
    }

    /**
     * menus comes from the JSON body, while tenantId and systemId are request parameters. The
     * whole list is handed to bindMenus for that one system.
     */
    @ApiOperation("关联系统")
    @OpLog(name = "关联系统",opType = OpTypeEnum.update)
    @RequestMapping(value = "/bindMenus", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @Transactional(noRollbackFor = Exception.class)
    public ResponseDataBase bindMenu(@RequestParam String tenantId,
                                     @RequestParam String systemId,
                                     @RequestBody List<SysTenantMenu> menus) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysTenantMenuService.bindMenus(tenantId, systemId, menus);
        return responseDataBase;
    }

    /**
     * regionIds stays one string, so the service decides how several ids are separated.
     */
    @ApiOperation("关联辖区")
    @OpLog(name = "关联辖区",opType = OpTypeEnum.update)
    @RequestMapping(value = "/bindRegions", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @Transactional(noRollbackFor = Exception.class)
    public ResponseDataBase bindRegions(@RequestParam String tenantId,
                                        @RequestParam String regionIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysTenantRegionService.bindRegions(tenantId, regionIds);
        return responseDataBase;
    }

    /**
     * orgIds is passed as one string, in the same way as regionIds in bindRegions.
     */
    @ApiOperation("关联组织")
    @OpLog(name = "关联组织",opType = OpTypeEnum.update)
    @RequestMapping(value = "/bindOrgs", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @Transactional(noRollbackFor = Exception.class)
    public ResponseDataBase bindOrgs(@RequestParam String tenantId,
                                     @RequestParam String orgIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysTenantOrganizationService.bindOrgs(tenantId, orgIds);
        return responseDataBase;
    }

    /**
     * The binding is scoped to one menu of the tenant, and subFunctionIds is passed to the service
     * as a single string.
     */
    @ApiOperation("关联子应用")
    @OpLog(name = "关联子应用",opType = OpTypeEnum.update)
    @RequestMapping(value = "/bindSubFunctions", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @Transactional(noRollbackFor = Exception.class)
    public ResponseDataBase bindSubFunctions(@RequestParam String tenantId,
                                             @RequestParam String menuId,
                                             @RequestParam String subFunctionIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysTenantSubFunctionService.bindSubFunctions(tenantId,  menuId, subFunctionIds);
        return responseDataBase;
    }

    /**
     * systemIds is given unchanged to both services. This is the only write here declared with
     * rollbackFor = Exception.class instead of noRollbackFor.
     */
    @ApiOperation("移除关联系统")
    @OpLog(name = "移除关联系统",opType = OpTypeEnum.update)
    @RequestMapping(value = "/removeBindSystems", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @Transactional(rollbackFor = Exception.class)
    public ResponseDataBase removeBindSystems(@RequestParam String tenantId,
                                              @RequestParam String systemIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The binding is removed before the space, the reverse of the order in bindSystem; a
        // failure in the second step rolls the first back.
        sysTenantSystemService.removeBindSystems(tenantId, systemIds);


        //移除租户空间
        sysTenantSpaceService.removeTenantSpace(tenantId, systemIds);

        return responseDataBase;
    }

    @ApiOperation("查询管理的系统")
    @OpLog(name = "查询管理的系统",opType = OpTypeEnum.update)
    @RequestMapping(value = "/systems", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryBindSystems(@RequestParam String tenantId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Returns the systems stored for the tenant by bindSystem.
        List<SysSystem> systems = sysTenantSystemService.queryBindSystems(tenantId);
        responseDataBase.put("data", systems);
        return responseDataBase;
    }

    @ApiOperation("查询管理的菜单")
    @OpLog(name = "查询管理的菜单",opType = OpTypeEnum.update)
    @RequestMapping(value = "/menus", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryBindMenus(@RequestParam String tenantId,
                                           @RequestParam String systemId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The result is limited to one system of the tenant, matching the systemId scope that
        // bindMenu writes with.
        List<SysTenantMenu> menus = sysTenantMenuService.queryBindMenus(tenantId, systemId);
        responseDataBase.put("data", menus);
        return responseDataBase;
    }

    @ApiOperation("查询管理的子功能点")
    @OpLog(name = "查询管理的菜单",opType = OpTypeEnum.update)
    @RequestMapping(value = "/subFunctions", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryBindSubFunctions(@RequestParam String tenantId,
                                                  @RequestParam String menuId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The result is limited to one menu, matching the menuId scope used by bindSubFunctions.
        List<SysTenantSubFunction> subFunctions = sysTenantSubFunctionService.queryBindSubFunctions(tenantId, menuId);
        responseDataBase.put("data", subFunctions);
        return responseDataBase;
    }

    @ApiOperation("查询管理的辖区")
    @OpLog(name = "查询管理的辖区",opType = OpTypeEnum.update)
    @RequestMapping(value = "/regions", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryBindRegions(@RequestParam String tenantId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysRegion> regions = sysTenantRegionService.queryBindRegions(tenantId);
        responseDataBase.put("data", regions);
        return responseDataBase;
    }

    /**
     * Maps the boolean from the space service to ok() or error("创建租户空间失败"). bindSystem also calls
     * it as a plain method, passing its whole systemIds string as systemId.
     */
    @ApiOperation("创建租户空间")
    @OpLog(name = "创建租户空间",opType = OpTypeEnum.update)
    @RequestMapping(value = "/createTenantSpace", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase createTenantSpace(String tenantId, String systemId) {
        //创建租户空间
        if (sysTenantSpaceService.createTenantSpace(tenantId, systemId)) {
            return ResponseDataBase.ok();
        }
        return ResponseDataBase.error("创建租户空间失败");
    }

    /**
     * 空实现，直接返回成功
     */
    @RequestMapping(value = {"/createSpace", "removeSpace"}, method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase createSpace(String tenantId) {
        // Both mapped paths share this handler, and tenantId is not read.
        return ResponseDataBase.ok();
    }

    /**
     * The user checked is always the logged-in one. Only tenantId comes from the request, and the
     * service's answer is returned under "data".
     */
    @RequireAuth(roleLevel = RoleLevelEnum.commonUser)
    @ApiOperation(value = "检查是否为租户管理员", notes = "检查当前用户是否为指定租户的租户管理员")
    @RequestMapping(value = "/checkTenantAdmin", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase checkTenantAdmin(@RequestParam String tenantId) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        responseDataBase.put("data", sysUserTenantService.checkTenantAdmin(tenantId, CommonLoginUserUtil.getUserId()));
        return responseDataBase;
    }

    /**
     * Callers identify themselves with the appid and appsecret headers instead of a login. Spring
     * treats both headers and userid as required, so a request missing any of them fails before
     * the body runs.
     */
    @RequireAuth(roleLevel = RoleLevelEnum.None)
    @ApiOperation("获取用户租户空间")
    @GetMapping("/queryUserTenants")
    public ResponseDataBase queryUserTenants(@RequestParam String userid,
                                             @RequestHeader("appid") String appId,
                                             @RequestHeader("appsecret") String appsecret) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        //校验应用信息
        if (ObjectUtil.isAllNotEmpty(userid, appId, appsecret)) {
            Result<Void> appResult = ssoAppService.validate(appId, appsecret);
            if (!appResult.isSuccess()) {
                // A rejected app raises ServiceException with the validator's message instead of
                // returning an error response.
                throw new ServiceException(appResult.getMessage());
            }
            List<SysTenant> sysTenants = sysTenantService.queryByUserId(userid,false);
            // Only tenant ids are sent, collected into a set, so duplicates collapse and no order
            // is kept.
            responseDataBase.put("data", sysTenants.stream().map(sysTenant -> sysTenant.getId()).collect(Collectors.toSet()));
        }
        return responseDataBase;
    }
}
