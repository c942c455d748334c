/*
 * Manages business administrators under /bizManager, delegating every handler to
 * UserManageRangeService and reporting results with the same pattern as the tenant controller:
 * data under "data", and exceptions converted into ResponseDataBase.error with their message.
 * updateManage, queryManage and queryOrgTree here call the same service methods with the same
 * parameters as the deprecated handlers on TenantController. Any change to those service methods
 * therefore affects both URL paths.
 */
package com.garralin.jckj.api.controller;

import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.annotation.OpLog;
import com.garralin.jckj.biz.service.sys.UserManageRangeService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Deprecated
@Api(tags = "业务管理员")
@RestController
@RequestMapping("/bizManager")
public class UserManageController {
    @Autowired
    private UserManageRangeService userManageRangeService;

    /**
     * The parameter is named userids in lower case, unlike userIds on the tenant endpoints, so
     * clients must use this exact name. The list is passed unsplit to addBizManager.
     */
    @ApiOperation("新增业务管理员")
    @OpLog(name = "新增业务管理员", opType = OpLog.OpType.update)
    @RequestMapping(value = "/add", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase save(
            @RequestParam String userids) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            userManageRangeService.addBizManager(userids);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }

        return responseDataBase;
    }

    /**
     * Takes the same userids string form as the add handler and leaves its parsing to
     * delBizManager.
     */
    @ApiOperation("删除业务管理员")
    @OpLog(name = "删除业务管理员", opType = OpLog.OpType.del)
    @RequestMapping(value = "/delete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase delete(
            @RequestParam String userids) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            userManageRangeService.delBizManager(userids);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }

        return responseDataBase;
    }

    /**
     * filterParam is optional and reaches the service as null when absent; unlike the tenant page
     * query, this one goes through queryBizManagerPage.
     */
    @ApiOperation("分页查询业务管理员及管理的项")
    @RequestMapping(value = "/queryPage", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryPage(
            @RequestParam(value = "filterParam", required = false) String filterParam,
            @RequestParam("page") Integer page,
            @RequestParam("size") Integer size) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            responseDataBase.put("data", userManageRangeService.queryBizManagerPage(filterParam, page, size));
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }


    /**
     * type selects which kind of managed item for the user is replaced by values; both are passed
     * through unchecked.
     */
    @ApiOperation("更新管理的项")
    @OpLog(name = "更新管理的项", opType = OpLog.OpType.update)
    @RequestMapping(value = "/updateManage", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase updateManage(
            @RequestParam String userid,
            @RequestParam Integer type,
            @RequestParam String values) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            userManageRangeService.updateManage(userid, type, values);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    /**
     * Reads back the items of the given type that updateManage stores for a user.
     */
    @ApiOperation("查询管理的项")
    @RequestMapping(value = "/queryManage", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryManage(
            @RequestParam String userid,
            @RequestParam Integer type) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            responseDataBase.put("data", userManageRangeService.queryManage(userid, type));
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }


    /**
     * Identical in behaviour to TenantController.queryOrgTree, since both call the same service
     * method with only the user id.
     */
    @ApiOperation("查询管理的组织树")
    @RequestMapping(value = "/queryOrgTree", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryOrgTree(
            @RequestParam(value = "userid") String userid) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            responseDataBase.put("data", userManageRangeService.queryOrgTree(userid));
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }


}
