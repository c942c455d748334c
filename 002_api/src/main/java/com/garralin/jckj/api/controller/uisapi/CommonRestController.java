/*
 * Exposes UIS-style queries over users, organizations and roles. Each endpoint delegates to
 * uisService and wraps the returned list under "data" in a ResponseDataBase. Parameters carry no
 * binding annotation, so Spring fills them from request parameters of the same name, and an absent
 * one arrives as null. getUserInfo has no RequireAuth mark, while the others are marked at
 * tenantAdmin level. getUserInfo, modify and getOrgTree let exceptions propagate. The rest turn
 * any exception into ResponseDataBase.error carrying its message.
 */
package com.garralin.jckj.api.controller.uisapi;

import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.dto.uis.SimpleUserDTO;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysRole;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.service.oauth2.IOauth2Service;
import com.garralin.jckj.biz.service.uis.IUISService;
import com.garralin.sso.client.annotation.RequireAuth;
import com.garralin.sso.client.enums.RoleLevelEnum;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(tags ="仿UIS1.0用户信息查询接口")
@RestController
@RequestMapping("/rest")
public class CommonRestController {

     @Autowired
     private IUISService uisService;
     @Autowired
     IOauth2Service oauth2Service;

    @ApiOperation("用户查询")
    @RequestMapping(value = {"/user/getUserInfo","/user/getSimpleUserInfo"}, method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase getUserInfo(String token,String userId) throws Exception {
        ResponseDataBase responseDataBase =new ResponseDataBase();
        // token and userId are forwarded unchanged, and what they select is decided entirely by
        // uisService.
        List<SimpleUserDTO> users= uisService.getUserInfo(token,userId);
        responseDataBase.put("data",users);
        return responseDataBase;
    }

    @RequireAuth(roleLevel = RoleLevelEnum.tenantAdmin)
    @ApiOperation("用户修改")
    @RequestMapping(value = "/user/modify", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase modify(String id,String password){

        // The password is forwarded as received. ok is returned only if the service call does not
        // throw, and an exception reaches the framework instead of becoming an error body.
        uisService.modifyUserInfo(id,password);
        return ResponseDataBase.ok();
    }

    @RequireAuth(roleLevel = RoleLevelEnum.tenantAdmin)
    @ApiOperation("获取用户列表")
    @RequestMapping(value = "/user/getUserList", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase getUserList(String filterParam){
        ResponseDataBase responseDataBase =new ResponseDataBase();
        try{
            List<SimpleUserDTO> simpleUserList=uisService.getUserList(filterParam);
            responseDataBase.put("data",simpleUserList);
        }catch (Exception ex){
            // On failure, the error body replaces the partly built response, so no "data" key is
            // sent.
            return  ResponseDataBase.error(ex.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("查询机构目录树")
    @RequireAuth(roleLevel = RoleLevelEnum.tenantAdmin)
    @RequestMapping(value = "/org/getOrgTree", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase getOrgTree(String pid){
        ResponseDataBase responseDataBase =new ResponseDataBase();
        // Unlike getOrgInfo, there is no try block here, so a service exception is not converted
        // into ResponseDataBase.error.
        List<SysOrganization>organizationList=uisService.getOrgTree(pid);
        responseDataBase.put("data",organizationList);
        return responseDataBase;
    }


    @ApiOperation("查询机构信息")
    @RequireAuth(roleLevel = RoleLevelEnum.tenantAdmin)
    @RequestMapping(value = "/org/getOrgInfo", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase getOrgInfo(String pid){
        ResponseDataBase responseDataBase =new ResponseDataBase();
        try{
            List<SysOrganization> orgList=uisService.getOrgInfo(pid);
            responseDataBase.put("data",orgList);
        }catch (Exception e){
             // Reassigning discards the response built above and returns the error carrying the
             // exception message instead.
             responseDataBase=ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }



    @ApiOperation("获取角色树列表")
    @RequireAuth(roleLevel = RoleLevelEnum.tenantAdmin)
    @RequestMapping(value="/role/queryTree",method = {RequestMethod.GET,RequestMethod.POST},produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryRoleTree(String filterParam){
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
            // Same pattern as the role list and role users endpoints: the service result goes
            // under "data", or any exception becomes an error carrying its message.
            List<SysRole> roleTree = uisService.queryRoleTree(filterParam);
            responseDataBase.put("data", roleTree);
        }catch (Exception e){
            responseDataBase=ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("获取角色列表")
    @RequireAuth(roleLevel = RoleLevelEnum.tenantAdmin)
    @RequestMapping(value="/role/list",method = {RequestMethod.GET,RequestMethod.POST},produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryRoleList(String filterParam){
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
            List<SysRole> roles = uisService.queryRoleList(filterParam);
            responseDataBase.put("data", roles);
        }catch (Exception e){
            responseDataBase=ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("获取角色关联用户")
    @RequireAuth(roleLevel = RoleLevelEnum.tenantAdmin)
    @RequestMapping(value="/role/users",method = {RequestMethod.GET,RequestMethod.POST},produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryRoleUsers(String roleId){
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
            // roleId is passed as received, possibly null if the parameter is absent.
            List<SysUser> users = uisService.queryRoleUsers(roleId);
            responseDataBase.put("data", users);
        }catch (Exception e){
            responseDataBase=ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }



}
