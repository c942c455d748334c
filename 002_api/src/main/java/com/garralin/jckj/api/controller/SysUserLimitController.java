/*
 * Exposes HTTP endpoints that maintain SysUserLimit records: save or update one record, batch save
 * from a JSON string, a paged filtered query, and delete by id. Each handler only binds request
 * data and passes it to SysUserLimitService, which does all the persistence. The write endpoints
 * carry OpLog annotations and the query does not.
 */
package com.garralin.jckj.api.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.entity.SysUserLimit;
import com.garralin.jckj.biz.service.sys.SysUserLimitService;
import com.garralin.sso.client.annotation.OpLog;
import com.garralin.sso.client.annotation.RequireAuth;
import com.garralin.sso.client.enums.OpTypeEnum;
import com.garralin.sso.client.enums.RoleLevelEnum;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The class-level RequireAuth annotation sets bizAdmin as the role level for this controller.
 */
@Api(tags = "用户黑白名单管理")
@RestController
@RequestMapping("/userlimit")
@RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
public class SysUserLimitController {
    
    @Autowired
    private SysUserLimitService sysUserLimitService;

    /**
     * ModelAttribute binds request fields onto a SysUserLimit by property name, so one endpoint
     * serves both insert and update, and the controller itself does not tell the two cases apart.
     */
    @ApiOperation("添加或修改黑名单设置")
    @OpLog(name = "添加或修改黑名单设置", opType = OpTypeEnum.update)
    @RequestMapping(value = "/save", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveOrUp(@ModelAttribute SysUserLimit userlimit) throws Exception {
        // Any exception from saveOneLimit propagates out of the method, so this default response
        // is returned only when the save completes.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        this.sysUserLimitService.saveOneLimit(userlimit);
        return responseDataBase;
    }    

    /**
     * The whole batch arrives as one required string; parsing the JSON is left to
     * bactchSaveWithJSON.
     */
    @ApiOperation("批量加入黑名单设置")
    @OpLog(name = "批量加入黑名单设置", opType = OpTypeEnum.update)
    @RequestMapping(value = "/saveBatch", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveBatch(@RequestParam(value = "userlimitJson", required = true) String userlimitJson) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        this.sysUserLimitService.bactchSaveWithJSON(userlimitJson);
        return responseDataBase;
    }

    /**
     * The four filter parameters are optional and are passed as null when absent; page and size
     * are required. The resulting IPage goes under the "data" key.
     */
    @ApiOperation("根据条件查询列表")
    @RequestMapping(value = "/queryPage", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryPage(
            @RequestParam(value = "filterParam", required = false) String filterParam,
            @RequestParam(value = "sortParam", required = false) String sortParam,
            @RequestParam(value = "username", required = false) String username,
            @RequestParam(value = "tel", required = false) String tel, 
            @RequestParam(value = "page", required = true) Integer page,
            @RequestParam(value = "size", required = true) Integer size) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        IPage<SysUserLimit> pages = this.sysUserLimitService.queryPage(filterParam, sortParam, username, tel, page, size);
        responseDataBase.put("data", pages);
        return responseDataBase;
    }

    /**
     * id has no RequestParam annotation, so Spring binds it by name as an optional parameter and
     * passes it straight to removeById.
     */
    @ApiOperation("根据ID删除一条记录")
    @OpLog(name = "删除黑名单", opType = OpTypeEnum.del)
    @RequestMapping(value = "/delete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase delete(String id){

        ResponseDataBase responseDataBase = new ResponseDataBase();
        this.sysUserLimitService.removeById(id);

        return responseDataBase;
    }

    
}
