/*
 * Exposes HTTP endpoints under /app for listing, reading, creating, editing and batch-deleting
 * single sign-on application records, handing each request to ISsoAppService and wrapping what
 * comes back in a response object. The paged listing also enriches each returned SysApp with a
 * SysBizManage record. It collects the page's application ids, asks SysBizManageService for
 * records whose id is in that list, and attaches each match by id. The add, update and
 * batch-delete endpoints carry an operation-log annotation naming the kind of change.
 */
package com.garralin.jckj.api.controller;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.base.base.dto.BaseResponse;
import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.entity.SysApp;
import com.garralin.jckj.biz.entity.SysBizManage;
import com.garralin.jckj.biz.service.login.ISsoAppService;
import com.garralin.jckj.biz.service.sys.SysBizManageService;
import com.garralin.sso.client.annotation.OpLog;
import com.garralin.sso.client.enums.OpTypeEnum;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "单点应用接口")
@RestController
@RequestMapping("/app")
public class SsoSysAppController {

    @Resource
    private ISsoAppService ssoAppService;
    @Autowired private SysBizManageService sysBizManageService;

    @ApiOperation(value = "分页查询")
    @RequestMapping(value = "/queryPage", method = RequestMethod.GET,
            produces = "application/json;charset=UTF-8")
    public ResponseDataBase list(@RequestParam(name = "filterParam", required = false) String filterParam,
                                 @RequestParam("page") Integer page,
                                 @RequestParam("size")  Integer size) throws Exception{
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // filterParam may be absent and arrive as null, while page and size are required; all
        // three pass unchanged to the service's paging.
        IPage<SysApp> list = ssoAppService.findPageByFilterParam(filterParam, page, size);

        //格式化业务管理信息
        if(list.getRecords() != null && !list.getRecords().isEmpty()) {
            // Joins the page's ids into one comma-separated string, so ids a, b and c become
            // "a,b,c" and feed the id filter below.
            String appIds = list.getRecords().stream().map(SysApp::getId).collect(Collectors.joining(","));
            // Guards against an empty joined string, which would otherwise build a filter with no
            // ids in it.
            if(ObjectUtil.isNotEmpty(appIds)){
                // Uses the service's own filter-string syntax to ask for records whose id is in
                // the joined list. It fetches page 1 with the application page's size, since at
                // most that many ids are asked for.
                IPage<SysBizManage> bizList = sysBizManageService.queryPage("Q_id_S_IN="+appIds,1,size);
                if(bizList.getRecords() != null && !bizList.getRecords().isEmpty()){
                    // Indexes the records by id so each application finds its record with one map
                    // lookup instead of a scan.
                    Map<String,SysBizManage> map = new HashMap<>();
                    bizList.getRecords().forEach(item->map.put(item.getId(),item));
                    // An application with no matching record gets null bizInfo. If the lookup
                    // returned nothing at all, this loop is skipped and bizInfo is left as loaded.
                    list.getRecords().forEach(item -> item.setBizInfo(map.get(item.getId())));
                }
            }
        }

        responseDataBase.put("data",list);
        return responseDataBase;
    }

    @ApiOperation("查询数据详情")
    @RequestMapping(value = "/query/{id}", method = RequestMethod.GET,
            produces = "application/json;charset=UTF-8")
    public ResponseDataBase query(@PathVariable String id ) throws Exception{
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // No null check is made: whatever the service returns for this id, including null, goes
        // under data.
        SysApp data = ssoAppService.findSysAppByAppId(id);
        responseDataBase.put("data",data);
        return responseDataBase;
    }

    @ApiOperation("添加单点应用")
    @OpLog(opType = OpTypeEnum.add,name = "添加单点应用")
    @RequestMapping(value = "/addOne",method = RequestMethod.POST,
            produces = "application/json;charset=UTF-8")
    public BaseResponse addOne(@RequestBody SysApp data) throws Exception{
        BaseResponse baseResponse=new BaseResponse();
        ssoAppService.saveSsoApp(data);
        return baseResponse;

    }


    @ApiOperation("编辑单点应用")
    @OpLog(opType = OpTypeEnum.update,name = "编辑单点应用")
    @RequestMapping(value = "/updateOne/{id}",method = RequestMethod.POST,
            produces = "application/json;charset=UTF-8")
    public BaseResponse updateOne(@PathVariable String id,@RequestBody SysApp data) throws Exception{
        BaseResponse baseResponse=new BaseResponse();
        // The path id overwrites any id sent in the body, so the update always targets the record
        // named in the URL.
        data.setId(id);
        ssoAppService.updateSsoApp(data);
        return baseResponse;
    }

    @ApiOperation("批量删除单点应用")
    @OpLog(opType = OpTypeEnum.del,name = "批量删除单点应用")
    @RequestMapping(value = "/batchDelete",method = RequestMethod.POST,
            produces = "application/json;charset=UTF-8")
    public BaseResponse deleteBatch(@RequestParam(value = "ids", required = true) String ids) throws Exception{
        BaseResponse baseResponse=new BaseResponse();
        // ids goes through as a single string, and splitting it into individual ids is left to the
        // service.
        ssoAppService.deleteBatchSsoApp(ids);
        return baseResponse;
    }


}
