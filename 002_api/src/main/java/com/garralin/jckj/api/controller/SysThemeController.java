/*
 * Serves /theme endpoints that save, look up, list and delete SysTheme records. Each handler wraps
 * one SysThemeService call in a ResponseDataBase and puts query results under "data". The
 * class-level @RequireAuth sets no role level, so every endpoint here uses the annotation's
 * default, and none of the handlers declares a transaction.
 */
package com.garralin.jckj.api.controller;

import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.entity.SysTheme;
import com.garralin.jckj.biz.service.sys.SysThemeService;
import com.garralin.sso.client.annotation.OpLog;
import com.garralin.sso.client.annotation.RequireAuth;
import com.garralin.sso.client.enums.OpTypeEnum;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "主题管理")
@RestController
@RequestMapping("/theme")
@RequireAuth
public class SysThemeController {

    @Autowired
    private SysThemeService sysThemeService;

    /**
     * The theme is bound from request parameters rather than a JSON body. The response carries
     * nothing beyond an empty ResponseDataBase.
     */
    @ApiOperation("新增或修改主题")
    @OpLog(name = "新增或修改主题信息",opType = OpTypeEnum.update)
    @RequestMapping(value = "/save", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveOrUp(SysTheme sysTheme) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysThemeService.saveOrUp(sysTheme);
        return responseDataBase;
    }

    @ApiOperation("根据关键字查询主题")
    @RequestMapping(value = "/query", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryInfo(String key) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        SysTheme systemStyle = sysThemeService.findOne(key);
        responseDataBase.put("data", systemStyle);
        return responseDataBase;
    }

    /**
     * filterParam is optional, and the full list from queryList is returned without paging.
     */
    @ApiOperation("查询主题列表")
    @RequestMapping(value = "/list", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryInfoList(@RequestParam(name = "filterParam", required = false) String filterParam)
            throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysTheme> styles = sysThemeService.queryList(filterParam);
        responseDataBase.put("data", styles);
        return responseDataBase;
    }

    /**
     * ids is a required single string passed whole to delete, so the service decides how several
     * ids are separated.
     */
    @ApiOperation("删除")
    @OpLog(name = "删除主题信息",opType = OpTypeEnum.update)
    @RequestMapping(value = "/delete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase delete(@RequestParam(name = "ids", required = true) String ids) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysThemeService.delete(ids);
        return responseDataBase;
    }
}
