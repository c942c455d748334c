/*
 * Exposes two endpoints under /system that delegate to SystemService. One stores a product
 * consultation posted as JSON. The other writes an export of consultations directly into the HTTP
 * response. The controller only validates input for the save call and passes the export's query
 * parameters through unchanged. Both calls are recorded through OpLog, with an add or search type.
 */
package com.garralin.jckj.api.controller;

import cn.hutool.core.util.ObjectUtil;

import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.entity.SysSystemConsult;
import com.garralin.jckj.biz.service.sys.SystemService;
import com.garralin.sso.client.annotation.OpLog;
import com.garralin.sso.client.enums.OpTypeEnum;
import com.github.xiaoymin.knife4j.annotations.ApiOperationSupport;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统相关控制器
 *
 */
@Api(tags = "系统管理")
@RestController
@RequestMapping("/system")
public class ConsultController {

    @Autowired
    private SystemService sysSystemService;

    @ApiOperation("保存产品咨询信息")
    @OpLog(name = "保存产品咨询信息", opType = OpTypeEnum.add)
    @RequestMapping(value = "/saveSystemConsult", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveSystemConsult(@RequestBody SysSystemConsult consult) {
        // A consultation is accepted only when the body is present and both tel and desc are
        // non-empty. For example, tel set with desc as "" goes to the error branch.
        if (consult != null && ObjectUtil.isAllNotEmpty(consult.getTel(), consult.getDesc())) {
            // A successful save returns a default ResponseDataBase with no added data. If
            // saveSystemConsult throws, the exception propagates instead of producing an error
            // response.
            ResponseDataBase responseDataBase = new ResponseDataBase();
            sysSystemService.saveSystemConsult(consult);
            return responseDataBase;
        } else {
            return ResponseDataBase.error("参数不合法");
        }
    }

    @ApiOperation("导出产品咨询信息列表")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "startTime", value = "开始时间 yyyy-MM-dd HH:mm:ss"),
            @ApiImplicitParam(name = "endTime", value = "结束时间 yyyy-MM-dd HH:mm:ss"),
    })
    @ApiOperationSupport(ignoreParameters = "param") // 设置为ignoreParameters可以排除掉param，没有就不加
    @OpLog(name = "导出产品咨询信息列表", opType = OpTypeEnum.search)
    @GetMapping("/exportSystemConsult")
    public void exportSystemConsult(HttpServletResponse response, @RequestParam(required = false) Map<String, Object> param) {
        // A Map bound with @RequestParam receives every query parameter, such as startTime and
        // endTime, and is forwarded as is. The service writes the export into the response, so
        // this method returns nothing.
        sysSystemService.exportSystemConsult(param, response);
    }
}
