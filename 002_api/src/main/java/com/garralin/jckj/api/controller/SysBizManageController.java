/*
 * Exposes /bizManager endpoints for managing business administrators: choosing users, adding and
 * removing administrators, binding them to roles, regions and organizations, and reading those
 * bindings back. Each handler delegates to one SysBizManage service or to IUnityUserService and
 * puts any result under the data key of a ResponseDataBase. The class-level RequireAuth names the
 * superAdmin role level, while queryManager, queryUserManager and addManager declare bizAdmin on
 * themselves. The add, delete, bindRegions and bindOrgs handlers run in a transaction declared
 * with noRollbackFor = Exception.class, so work already done is committed even when an exception
 * escapes.
 */
package com.garralin.jckj.api.controller;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.biz.dto.ManagerDTO;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysRegion;
import com.garralin.jckj.biz.entity.SysRole;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserService;
import com.garralin.jckj.biz.service.sys.SysBizManageOrganizationService;
import com.garralin.jckj.biz.service.sys.SysBizManageRegionService;
import com.garralin.jckj.biz.service.sys.SysBizManageRoleService;
import com.garralin.jckj.biz.service.sys.SysBizManageService;
import com.garralin.sso.client.annotation.OpLog;
import com.garralin.sso.client.annotation.RequireAuth;
import com.garralin.sso.client.enums.OpTypeEnum;
import com.garralin.sso.client.enums.RoleLevelEnum;
import com.garralin.sso.client.util.CommonLoginUserUtil;
import com.github.xiaoymin.knife4j.annotations.ApiOperationSupport;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "业务管理员")
@RestController
@RequestMapping("/bizManager")
@RequireAuth(roleLevel = RoleLevelEnum.superAdmin)
public class SysBizManageController {
    @Autowired
    private IUnityUserService unityUserService;

    @Autowired
    private SysBizManageService sysBizManageService;
    @Autowired private SysBizManageOrganizationService sysBizManageOrganizationService;
    @Autowired private SysBizManageRoleService sysBizManageRoleService;
    @Autowired private SysBizManageRegionService sysBizManageRegionService;

    @ApiOperation(value = "查询用户")
    @RequestMapping(value = "/pageUsers", method = RequestMethod.POST,
            produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryPageUsers(@RequestParam(value = "filterParam", required = false) String filterParam,
                                           @RequestParam(value = "page", required = true) Integer page,
                                           @RequestParam(value = "size", required = true) Integer size
    ) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Lists candidate users page by page with an optional filter, passing all three boolean
        // flags as false. The endpoint is mapped to POST although it only reads.
        IPage<SysUser> users = unityUserService.queryPage(filterParam, page, size, false,
                false,false);
        responseDataBase.put("data", users);
        return responseDataBase;
    }


    @ApiOperation(value = "新增业务管理员")
    @OpLog(opType = OpTypeEnum.add, name = "新增业务管理员")
    @RequestMapping(value = "/add", method = RequestMethod.POST,
            produces = "application/json;charset=UTF-8")
    @Transactional(noRollbackFor = Exception.class)
    public ResponseDataBase save(@RequestParam String userIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // userIds travels as one string, with the second argument passed as null. Because of
        // noRollbackFor, any rows written before a failure stay committed rather than being
        // undone.
        sysBizManageService.add(userIds, null);
        return responseDataBase;
    }


    @ApiOperation(value = "删除业务管理员")
    @OpLog(opType = OpTypeEnum.del, name = "删除业务管理员")
    @RequestMapping(value = "/delete", method = RequestMethod.POST,
            produces = "application/json;charset=UTF-8")
    @Transactional(noRollbackFor = Exception.class)
    public ResponseDataBase delete(@RequestParam String ids) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The same commit-on-failure rule as save applies here, so a delete that fails part-way
        // keeps the removals already made; true is passed as the second argument.
        sysBizManageService.delete(ids, true);
        return responseDataBase;
    }

    @ApiOperation(value = "分页查询业务管理员及管理的项")
    @RequestMapping(value = "/queryPage", method = RequestMethod.GET,
            produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryPage(@RequestParam(value = "filterParam", required = false) String filterParam,
                                      @RequestParam("page") Integer page,
                                      @RequestParam("size") Integer size) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Calls the same queryPage that SsoSysAppController uses with an id IN filter, but here
        // filterParam comes straight from the caller, or null when omitted.
        responseDataBase.put("data", sysBizManageService.queryPage(filterParam, page, size));
        return responseDataBase;
    }

    @ApiOperation(value = "关联角色")
    @OpLog(opType = OpTypeEnum.update, name = "关联角色")
    @RequestMapping(value = "/bindRoles", method = RequestMethod.POST,
            produces = "application/json;charset=UTF-8")
    public ResponseDataBase bindRoles(@RequestParam String bizManageId,
                                      @RequestParam String roleIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Links the administrator to the comma-joined role ids, passing null as the third argument
        // as the other bind calls do. Unlike bindRegions and bindOrgs, this handler is not
        // declared transactional.
        sysBizManageRoleService.bindRoles(bizManageId, roleIds, null);
        return responseDataBase;
    }

    @ApiOperation(value = "关联辖区")
    @OpLog(opType = OpTypeEnum.update, name = "关联辖区")
    @RequestMapping(value = "/bindRegions", method = RequestMethod.POST,
            produces = "application/json;charset=UTF-8")
    @Transactional(noRollbackFor = Exception.class)
    public ResponseDataBase bindRegions(@RequestParam String bizManageId,
                                        @RequestParam String regionIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Runs under the same noRollbackFor transaction as save, so a partial binding is committed
        // if the service throws after writing.
        sysBizManageRegionService.bindRegions(bizManageId, regionIds, null);
        return responseDataBase;
    }

    @ApiOperation(value = "关联组织")
    @OpLog(opType = OpTypeEnum.update, name = "关联组织")
    @RequestMapping(value = "/bindOrgs", method = RequestMethod.POST,
            produces = "application/json;charset=UTF-8")
    @Transactional(noRollbackFor = Exception.class)
    public ResponseDataBase bindOrgs(@RequestParam String bizManageId,
                                     @RequestParam String orgIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The organization binding mirrors bindRegions: the ids arrive as one string, the third
        // argument is null, and a failure does not roll back earlier writes.
        sysBizManageOrganizationService.bindOrgs(bizManageId, orgIds, null);
        return responseDataBase;
    }

    /**
     * The order values on this and the following endpoints only sort them in the generated API
     * documentation and have no effect on request handling.
     */
    @ApiOperationSupport(order = 3)
    @ApiOperation(value = "查询管理的角色")
    @OpLog(opType = OpTypeEnum.search, name = "查询管理的角色")
    @RequestMapping(value = "/roles", method = RequestMethod.POST,
            produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryBindRoles(@RequestParam String bizManageId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Reads back the roles currently bound to the administrator; the search is still recorded
        // through OpLog even though nothing changes.
        List<SysRole> roles = sysBizManageRoleService.queryBindRoles(bizManageId);
        responseDataBase.put("data", roles);
        return responseDataBase;
    }

    @ApiOperationSupport(order = 4)
    @ApiOperation(value = "查询管理的辖区")
    @OpLog(opType = OpTypeEnum.search, name = "查询管理的辖区")
    @RequestMapping(value = "/regions", method = RequestMethod.POST,
            produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryBindRegions(@RequestParam String bizManageId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Returns the regions bound to this administrator, the read-side counterpart of
        // bindRegions.
        List<SysRegion> regions = sysBizManageRegionService.queryBindRegions(bizManageId);
        responseDataBase.put("data", regions);
        return responseDataBase;
    }

    @ApiOperationSupport(order = 5)
    @ApiOperation(value = "查询管理的组织机构")
    @OpLog(opType = OpTypeEnum.search, name = "查询管理的组织机构")
    @RequestMapping(value = "/orgs", method = RequestMethod.POST,
            produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryBindOrgs(@RequestParam String bizManageId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Returns the organizations bound to this administrator, the read-side counterpart of
        // bindOrgs.
        List<SysOrganization> orgs = sysBizManageOrganizationService.queryBindOrgs(bizManageId);
        responseDataBase.put("data", orgs);
        return responseDataBase;
    }

    @ApiOperationSupport(order = 1)
    @ApiOperation(value = "查询业务管理员信息")
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    @OpLog(opType = OpTypeEnum.search, name = "查询业务管理员信息")
    @RequestMapping(value = "/queryManager", method = RequestMethod.GET,
            produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryManager(@RequestParam String managerId,String type) {
        // ObjectUtil.isEmpty treats both null and "" as empty, so a blank managerId fails with a
        // ServiceException before any lookup. type has no annotation, so Spring binds it as an
        // optional request parameter that may be null.
        if (ObjectUtil.isEmpty(managerId)) {
            throw new ServiceException("参数不能为空");
        }
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The result is typed Object because its shape depends on the service's handling of type;
        // it is returned as is.
        Object data = sysBizManageService.queryManager(managerId,type);
        responseDataBase.put("data", data);
        return responseDataBase;
    }

    @ApiOperationSupport(order =10)
    @ApiOperation(value = "查询用户业务管理员范围")
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    @OpLog(opType = OpTypeEnum.search, name = "查询用户业务管理员范围")
    @RequestMapping(value = "/queryUserManager", method = RequestMethod.GET)
    public ResponseDataBase queryUserManager() {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The user id comes from the current login context rather than from a request parameter,
        // so the result is scoped to the calling user.
        Object data = sysBizManageService.queryByUserId(CommonLoginUserUtil.getUserId());
        responseDataBase.put("data", data);
        return responseDataBase;
    }

    @ApiOperationSupport(order = 2)
    @ApiOperation(value = "保存业务管理员信息")
    @RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
    @OpLog(opType = OpTypeEnum.update, name = "保存业务管理员信息")
    @RequestMapping(value = "/addManager", method = RequestMethod.POST,
            produces = "application/json;charset=UTF-8")
    public ResponseDataBase addManager(@RequestBody ManagerDTO dto) {
        // Only objectid is validated here; a missing or empty value is rejected before the service
        // saves anything, and every other field is passed through unchecked.
        if (ObjectUtil.isEmpty(dto.getObjectid())){
            throw new ServiceException("参数不能为空");
        }
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Whatever the save returns is handed back under data, so the client receives the
        // service's result rather than the submitted DTO.
        Object data = sysBizManageService.addManager(dto);
        responseDataBase.put("data", data);
        return responseDataBase;
    }


}
