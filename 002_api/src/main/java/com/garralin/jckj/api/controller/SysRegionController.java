/*
 * Exposes region (jurisdiction) maintenance under /region, gated at class level to bizAdmin except
 * for the Excel export, which sets its own requirement to None. Handlers build a ResponseDataBase,
 * pass request values to SysRegionService and put read results under "data". The tree and list
 * queries substitute "SORT_code_ASC" when no sort is given, so the service gets a non-blank sort
 * string from them. queryTree can also log out the current token afterwards, and the Excel
 * endpoints move data between the uploaded file or the servlet response and the service.
 */
package com.garralin.jckj.api.controller;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.entity.SysRegion;
import com.garralin.jckj.biz.service.dev.unity.IUnityLoginService;
import com.garralin.jckj.biz.service.sys.SysRegionService;
import com.garralin.sso.client.annotation.OpLog;
import com.garralin.sso.client.annotation.RequireAuth;
import com.garralin.sso.client.enums.OpTypeEnum;
import com.garralin.sso.client.enums.RoleLevelEnum;
import com.garralin.sso.client.util.CommonLoginUserUtil;
import com.github.xiaoymin.knife4j.annotations.ApiOperationSupport;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 辖区信息 前端控制器
 * </p>
 *
 */

@Api(tags = "辖区管理")
@RestController
@RequestMapping("/region")
@RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
public class SysRegionController {

    /**
     * Target of every region call, including Excel import and export.
     */
    @Autowired
    private SysRegionService sysRegionService;

    /**
     * Used only by queryTree, to close a temporary session when tmp is true.
     */
    @Autowired
    private IUnityLoginService unityLoginService;


    /**
     * Insert and update go through one service call; the region is bound from form parameters.
     */
    @ApiOperation(value = "新增或修改")
    @OpLog(name = "新增或修改辖区", opType = OpTypeEnum.update)
    @RequestMapping(value = "/save", method = {RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase saveOrUp(SysRegion region) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysRegionService.saveOrUp(region);
        return responseDataBase;
    }

    /**
     * Served under two paths; tmp is hidden from the docs and, when true, logs out the current
     * token afterwards.
     */
    @ApiOperation(value = "查询树结构")
    @ApiOperationSupport(ignoreParameters = {"tmp"})
    @RequestMapping(value = {"/queryTree", "/queryXzqTree"}, method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase queryTree(HttpServletRequest request, Boolean tmp, String filterParam, String sortParam) throws Exception {
        // The finally block makes the logout run even when the query throws.
        try {
            ResponseDataBase responseDataBase = new ResponseDataBase();
            // StrUtil.isBlank is true for null, empty or whitespace-only values, so sortParam=" "
            // is replaced as well.
            if (StrUtil.isBlank(sortParam)){
                sortParam = "SORT_code_ASC";
            }
            List<SysRegion> regionTree = sysRegionService.queryTree(filterParam,sortParam);
            responseDataBase.put("data", regionTree);
            return responseDataBase;
        } finally {
            // A missing tmp is null, and BooleanUtils.isTrue treats it as false, so no logout
            // happens.
            if (BooleanUtils.isTrue(tmp)) {
                unityLoginService.loginOut(request, CommonLoginUserUtil.getToken());
            }
        }
    }


    /**
     * Also served under two paths and applies the same default sort string as queryTree when
     * sortParam is blank.
     */
    @ApiOperation(value = "根据条件查询列表", notes = "")
    @RequestMapping(value = {"/queryList", "/queryXzqList"}, method = {RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase queryList(String filterParam,String sortParam) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        if (StrUtil.isBlank(sortParam)){
            sortParam = "SORT_code_ASC";
        }
        List<SysRegion> regions = sysRegionService.queryList(filterParam,sortParam);

        responseDataBase.put("data", regions);
        return responseDataBase;
    }


    /**
     * Unlike the tree and list queries, no sort can be passed and no default sort is applied.
     */
    @ApiOperation(value = "根据条件查询列表", notes = "")
    @RequestMapping(value = {"/queryPage"}, method = {RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase queryPage(@RequestParam(value = "filterParam", required = false) String filterParam,
                                      @RequestParam(value = "page", required = true) Integer page,
                                      @RequestParam(value = "size", required = true) Integer size) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        IPage<SysRegion> pages = sysRegionService.queryPage(filterParam, page, size);
        responseDataBase.put("data", pages);
        return responseDataBase;
    }

    /**
     * filterParam is forwarded with the id, and the service result, null included, goes under
     * "data".
     */
    @ApiOperation(value = "查询辖区详细信息")
    @RequestMapping(value = {"/findOne"}, method = {RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase findOne(@RequestParam(value = "id", required = true) String id,
                                    @RequestParam(value = "filterParam", required = false) String filterParam) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        SysRegion region = sysRegionService.findOne(id, filterParam);
        responseDataBase.put("data", region);
        return responseDataBase;
    }

    /**
     * A single id goes through batchDelete, the same service method used by /batchDelete.
     */
    @ApiOperation("删除")
    @OpLog(name = "删除辖区", opType = OpTypeEnum.del)
    @RequestMapping(value = "/delete", method = {RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase delete(String id) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysRegionService.batchDelete(id);
        return responseDataBase;
    }

    /**
     * ids stays one string; any splitting is left to the service.
     */
    @ApiOperation("批量删除")
    @OpLog(name = "批量删除", opType = OpTypeEnum.del)
    @RequestMapping(value = "/batchDelete", method = {RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase batchDelete(@RequestParam(value = "ids", required = true) String ids) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysRegionService.batchDelete(ids);
        return responseDataBase;
    }

    /**
     * The uploaded file's stream is handed straight to the service; with no explicit name, the
     * form field must be called multipartFile.
     */
    @ApiOperation("excel导入")
    @OpLog(name = "excel导入", opType = OpTypeEnum.add)
    @RequestMapping(value = "/excelImport", method = {RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase excelImport(@RequestParam MultipartFile multipartFile) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysRegionService.excelImport(multipartFile.getInputStream());
        return responseDataBase;
    }

    /**
     * The method-level RequireAuth with None overrides the class-level bizAdmin rule for this
     * endpoint only. The file is written to the servlet response instead of returning a
     * ResponseDataBase, so no produces type is declared.
     */
    @RequireAuth(roleLevel = RoleLevelEnum.None)
    @ApiOperation("excel导出")
    @OpLog(name = "excel导出", opType = OpTypeEnum.add)
    @RequestMapping(value = "/excelOutput", method = {RequestMethod.POST, RequestMethod.GET})
    public void excelOutput(@RequestParam String id, HttpServletResponse response) throws Exception {
        // The headers are set before the service writes to the output stream, because writing the
        // body can commit the response and later headers would be lost.
        response.setContentType("application/vnd.ms-excel;charset=utf-8");
        // Only the prefix and id are URL-encoded, and ".xls" is appended after encoding; for id "A
        // 1", URLEncoder turns the space into '+', giving a name ending "-A+1.xls".
        response.setHeader("Content-Disposition", "attachment;Filename=" + URLEncoder.encode("辖区导出-" + id, "UTF-8") + ".xls");
        response.setHeader("Content-Transfer-Encoding", "binary");
        // id is required and is forwarded to the service with the response stream that it writes
        // into.
        sysRegionService.excelOutput(response.getOutputStream(), id);
    }
}
