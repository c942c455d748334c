/*
 * Exposes organization (department) maintenance over HTTP under /organization, and the class-level
 * RequireAuth limits every endpoint to the bizAdmin role level. Each handler follows the same
 * path: it builds an empty ResponseDataBase, hands the request values unchanged to
 * IUnityOrganizationService and, for reads, puts the result under the "data" key. Write endpoints
 * return the empty response, so success is shown only by the absence of an exception. Neither
 * injected service holds state in this class, and the login service is used only by queryTree, to
 * end a temporary session once the tree has been produced.
 */
package com.garralin.jckj.api.controller;

import com.alibaba.fastjson.JSONArray;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.service.dev.unity.IUnityLoginService;
import com.garralin.jckj.biz.service.dev.unity.IUnityOrganizationService;
import com.garralin.sso.client.annotation.OpLog;
import com.garralin.sso.client.annotation.RequireAuth;
import com.garralin.sso.client.enums.OpTypeEnum;
import com.garralin.sso.client.enums.RoleLevelEnum;
import com.garralin.sso.client.util.CommonLoginUserUtil;
import com.github.xiaoymin.knife4j.annotations.ApiOperationSupport;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 机构信息 前端控制器
 * </p>
 */

@Api(tags = "组织结构管理")
@RestController
@RequestMapping("/organization")
@RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
public class SysOrganizationController {

    /**
     * Used only by queryTree, to log out the current token when tmp is true.
     */
    @Autowired
    private IUnityLoginService unityLoginService;

    /**
     * Receives every organization call; filtering, paging, tree building and user binding all
     * happen behind it.
     */
    @Autowired
    private IUnityOrganizationService sysOrganizationService;

    /**
     * Handles both insert and update through one service call, and OpLog records it as an update
     * either way. The SysOrganization is bound from request parameters, not from a JSON body.
     */
    @ApiOperation(value = "新增或修改")
    @OpLog(name = "新增或修改机构信息", opType = OpTypeEnum.update)
    @RequestMapping(value = "/save", method ={RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase saveOrUp(SysOrganization org) throws Exception{
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysOrganizationService.saveOrUp(org);
        // The response carries no data; a failure in the service surfaces as the thrown exception
        // instead.
        return responseDataBase;
    }

    /**
     * Takes the organizations as one JSON array string in the jsonOrgs parameter rather than a
     * request body, and no OpLog annotation is present here, unlike on the single save.
     */
    @ApiOperation("批量添加部门")
    @RequestMapping(value = "/batchSave", method ={RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase batchSave(@RequestParam(value = "jsonOrgs", required = true) String jsonOrgs) throws Exception{
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // fastjson maps each array element onto a SysOrganization, so malformed JSON throws here
        // before the service is reached and nothing is passed on to batchSave.
        List<SysOrganization> orgs = JSONArray.parseArray(jsonOrgs, SysOrganization.class);
        sysOrganizationService.batchSave(orgs);
        return responseDataBase;
    }

    /**
     * Besides returning the tree, this can end the caller's session: when tmp is true, the current
     * token is logged out after the query. ignoreParameters hides tmp from the generated API docs
     * while it still binds from the request.
     */
    @ApiOperation(value = "查询树结构")
    @ApiOperationSupport(ignoreParameters = { "tmp" })
    @RequestMapping(value = {"/queryTree"}, method ={RequestMethod.GET,RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase queryTree(HttpServletRequest request, Boolean tmp,
                                      @RequestParam(value = "filterParam", required = false) String filterParam,
                                      @RequestParam(value = "bindUser", defaultValue = "false", required = false) Boolean bindUser) throws Exception {
        // The try/finally runs the logout whether queryTree returns or throws, so a temporary
        // session is closed even on failure, and only after the response has been built.
        try {
            ResponseDataBase responseDataBase = new ResponseDataBase();
            // bindUser falls back to false when the parameter is absent, while filterParam may
            // arrive as null.
            List<SysOrganization> orgTree = sysOrganizationService.queryTree(filterParam, bindUser);

            responseDataBase.put("data", orgTree);
            return responseDataBase;
        } finally {
            // BooleanUtils.isTrue treats a missing (null) tmp as false, so ordinary callers keep
            // their session.
            if (BooleanUtils.isTrue(tmp)) {
                // The token comes from the current login context, not from any request parameter
                // of this method.
                unityLoginService.loginOut(request, CommonLoginUserUtil.getToken());
            }
        }
    }

    /**
     * id carries no RequestParam, so a request without it reaches queryListById with null.
     */
    @ApiOperation(value = "按机构ID查询其下级机构树")
    @RequestMapping(value = {"/queryTreeById"}, method ={RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase queryTreeById(String id) throws Exception{
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysOrganization> orgTree = sysOrganizationService.queryListById( id);
        responseDataBase.put("data", orgTree);
        return responseDataBase;
    }

    /**
     * filterParam is optional and may reach queryList as null; the whole list is returned without
     * paging.
     */
    @ApiOperation(value = "根据条件查询列表", notes = "")
    @RequestMapping(value = {"/queryList"}, method ={RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase queryList(String filterParam) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysOrganization> orgs = sysOrganizationService.queryList(filterParam);
        responseDataBase.put("data", orgs);
        return responseDataBase;
    }

    /**
     * page and size are required, so Spring rejects a request lacking either before this method
     * runs; they are forwarded without range checks here.
     */
    @ApiOperation(value = "根据条件查询列表", notes = "")
    @RequestMapping(value = {"/queryPage"}, method ={RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase queryPage(@RequestParam(value = "filterParam", required = false) String filterParam,
                                      @RequestParam(value = "page", required = true) Integer page,
                                      @RequestParam(value = "size", required = true) Integer size) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        IPage<SysOrganization> pages = sysOrganizationService.queryPage(filterParam, page,size);
        responseDataBase.put("data", pages);
        return responseDataBase;
    }

    /**
     * filterParam is forwarded with the id to findOneById, and whatever it returns, null included,
     * is placed under "data".
     */
    @ApiOperation(value = "部门详细信息")
    @RequestMapping(value = {"/findOne"}, method ={RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase findOne(@RequestParam(value = "id", required = true) String id,
                                    @RequestParam(value = "filterParam", required = false) String filterParam) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        SysOrganization org = sysOrganizationService.findOneById(id,filterParam);
        responseDataBase.put("data", org);
        return responseDataBase;
    }

    /**
     * A single id is sent through batchDelete, the same service method as /batchDelete, so both
     * endpoints share one deletion path; here id is optional, whereas ids is required there.
     */
    @ApiOperation("删除")
    @OpLog(name = "删除机构信息", opType = OpTypeEnum.del)
    @RequestMapping(value = "/delete", method ={RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase delete(String id) throws Exception{
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysOrganizationService.batchDelete(id);
        return responseDataBase;
    }

    /**
     * ids stays one string; any splitting into separate ids is done by the service.
     */
    @ApiOperation("批量删除")
    @OpLog(name = "删除机构信息", opType = OpTypeEnum.del)
    @RequestMapping(value = "/batchDelete", method ={RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase batchDelete(@RequestParam(value = "ids", required = true)String ids) throws Exception{
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysOrganizationService.batchDelete(ids);
        return  responseDataBase;
    }

    /**
     * Binds one user to one department; OpLog logs it as an add, while /bindUsers logs an update.
     */
    @ApiOperation("修改部门关联的用户信息")
    @OpLog(name = "修改部门关联的用户信息", opType = OpTypeEnum.add)
    @RequestMapping(value = "/addUser", method ={RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase addUser(@RequestParam(value = "orgId", required = true) String orgId,
                                    @RequestParam(value = "userId", required = true) String userId)  {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysOrganizationService.bindOneUser(orgId, userId);
        return responseDataBase;
    }

    /**
     * userIds is passed to bindUsers as one string, with orgId naming the department to bind to.
     */
    @ApiOperation("修改部门关联的用户信息")
    @OpLog(name = "修改部门关联的用户信息", opType = OpTypeEnum.update)
    @RequestMapping(value = "/bindUsers", method ={RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase bindUsers(@RequestParam(value = "orgId", required = true) String orgId,
                                    @RequestParam(value = "userIds", required = true) String userIds) throws Exception{
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysOrganizationService.bindUsers(orgId, userIds);
        return responseDataBase;
    }

    /**
     * Both parameters are required; userIds is handed to removeBindUser as one string.
     */
    @ApiOperation("移除部门关联的用户信息")
    @OpLog(name = "移除部门关联的用户信息", opType = OpTypeEnum.del)
    @RequestMapping(value = "/removeUsers", method ={RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase removeUsers(@RequestParam(value = "orgId", required = true) String orgId,
                                      @RequestParam(value = "userIds", required = true) String userIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysOrganizationService.removeBindUser(orgId, userIds);
        return responseDataBase;
    }

    /**
     * Read-only despite the POST mapping; returns the users bound to orgId as a plain list with no
     * paging.
     */
    @ApiOperation("查询部门关联的用户信息")
    @RequestMapping(value = "/users", method ={RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase queryRelUsers(@RequestParam(value = "orgId", required = true) String orgId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysUser> users = sysOrganizationService.queryRelUsers(orgId);
        responseDataBase.put("data", users);
        return responseDataBase;
    }

    /**
     * orgId, noOrgId and noRoleId are all optional and are forwarded, with the filter and sort
     * strings, in this positional order to queryOrgUsers; only page and size are mandatory.
     */
    @ApiOperation("查询部门关联的用户信息分页")
    @RequestMapping(value = "/orgUsers", method ={RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase queryOrgUsers(@RequestParam(value = "orgId", required = false) String orgId,
                                          @RequestParam(value = "noOrgId", required = false) String noOrgId,
                                          @RequestParam(value = "noRoleId", required = false) String noRoleId,
                                          @RequestParam(value = "filterParam", required = false) String filterParam,
                                          @RequestParam(value = "sortParam", required = false) String sortParam,
                                          @RequestParam(value = "page", required = true) Integer page,
                                          @RequestParam(value = "size", required = true) Integer size) throws Exception{
        ResponseDataBase responseDataBase = new ResponseDataBase();
        IPage<SysUser> users = sysOrganizationService.queryOrgUsers(orgId, noOrgId, noRoleId, filterParam, sortParam, page, size);
        responseDataBase.put("data", users);
        return responseDataBase;
    }

    /**
     * Takes the same seven parameters as /orgUsers but delegates to queryAllRelUsers instead, so
     * both calls must keep the same argument order when either signature changes.
     */
    @ApiOperation("查询所有子部门关联的用户信息分页")
    @RequestMapping(value = "/allUsers", method ={RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase allUsers(@RequestParam(value = "orgId", required = false) String orgId,
                                          @RequestParam(value = "noOrgId", required = false) String noOrgId,
                                          @RequestParam(value = "noRoleId", required = false) String noRoleId,
                                          @RequestParam(value = "filterParam", required = false) String filterParam,
                                          @RequestParam(value = "sortParam", required = false) String sortParam,
                                          @RequestParam(value = "page", required = true) Integer page,
                                          @RequestParam(value = "size", required = true) Integer size) throws Exception{
        ResponseDataBase responseDataBase = new ResponseDataBase();
        IPage<SysUser> users = sysOrganizationService.queryAllRelUsers(orgId, noOrgId, noRoleId, filterParam, sortParam, page, size);
        responseDataBase.put("data", users);
        return responseDataBase;
    }

    /**
     * Takes no input and returns a full list rather than a page.
     */
    @ApiOperation("查询无组织用户列表")
    @RequestMapping(value = "/nonOrgUsers", method ={RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase nonOrgUsers(){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysUser> users = sysOrganizationService.queryNonOrgUsers();
        responseDataBase.put("data", users);
        return responseDataBase;
    }

    /**
     * The int count is boxed into the response under "data"; filterParam may be null.
     */
    @ApiOperation(value = "查询数量", notes = "")
    @RequestMapping(value = {"/queryCount"}, method ={RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase queryCount(String filterParam) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        int count = sysOrganizationService.queryCount(filterParam);
        responseDataBase.put("data", count);
        return responseDataBase;
    }
}
