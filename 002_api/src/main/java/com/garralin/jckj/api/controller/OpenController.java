/*
 * Offers two read-only paged queries under /openapi, one for users and one for tenants. Each takes
 * an optional filter string plus page and size. Each wraps the service's page result in a
 * ResponseDataBase under the key "data". The class is marked deprecated and hidden from the API
 * documentation.
 */
package com.garralin.jckj.api.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserService;
import com.garralin.jckj.biz.service.sys.SysTenantService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 开放的对外接口 - 原给蜂巢使用
 *
 */
@Deprecated
@Api(tags = "Open接口管理", description = "原定给蜂巢使用", hidden = true)
@RestController
@RequestMapping("/openapi")
public class OpenController {

    @Autowired
    private IUnityUserService sysUserService;

    @Autowired
    private SysTenantService sysTenantService;

    @ApiOperation("根据条件查询列表")
    @RequestMapping(value = "/user/queryPage", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryUPage(@RequestParam(value = "filterParam", required = false) String filterParam,
                                                     @RequestParam(value = "page", required = true) Integer page,
                                                     @RequestParam(value = "size", required = true) Integer size) throws Exception {
        // page and size are required, so Spring rejects a request that lacks them or has
        // non-integer values before this runs. filterParam may be null and is passed on unchanged.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Paging rules, such as whether pages start at 0 or 1, are decided by the service, not
        // here.
        IPage<SysUser> pages = sysUserService.queryPage(filterParam, page,size);
        responseDataBase.put("data",pages);
        return responseDataBase;
    }

    @ApiOperation("分页查询租户(包括管理的项)")
    @RequestMapping(value = "/tenant/queryPage", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryTPage(@RequestParam(value = "filterParam", required = false) String filterParam,
                                       @RequestParam("page") Integer page,
                                                   @RequestParam("size") Integer size) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The tenant query uses the same wrapping as the user query. Its page and size are also
        // required, because @RequestParam defaults to required.
        responseDataBase.put("data",sysTenantService.queryPage(filterParam, page, size));
        return responseDataBase;
    }
}
