/*
 * Spring REST controller under /subFunction that registers, edits, lists and deletes sub-function
 * records through SysSubFunctionService. Each handler creates a fresh ResponseDataBase, delegates
 * one call to the service and, for the save and query endpoints, puts the result under the "data"
 * key. The class-level @RequireAuth covers every endpoint, and the two GET queries add a bizAdmin
 * role level. The three write endpoints carry @OpLog with add, update or del.
 */
package com.garralin.jckj.api.controller;

import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.entity.SysSubFunction;
import com.garralin.jckj.biz.service.sys.SysSubFunctionService;
import com.garralin.sso.client.annotation.OpLog;
import com.garralin.sso.client.annotation.RequireAuth;
import com.garralin.sso.client.enums.OpTypeEnum;
import com.garralin.sso.client.enums.RoleLevelEnum;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "功能点注册")
@RestController
@RequestMapping("/subFunction")
@RequireAuth
public class SysSubFunctionController {
	
	/**
	 * Injected service that does all of the work; the controller holds no state of its own.
	 */
	@Autowired
	private SysSubFunctionService subFunctionService;
		
	
	/**
	 * systemId, menuId and pid are required query parameters, and the list comes from the JSON
	 * body. On success the response carries no data, and any exception from the service propagates
	 * to the caller.
	 */
	@ApiOperation("批量新增功能点")
	@OpLog(name="批量新增功能点",opType = OpTypeEnum.add)
	@RequestMapping(value = "/batchSave",
            method = RequestMethod.POST,
            produces = {"application/json;charset=UTF-8"})
	public ResponseDataBase batchSave(@RequestParam(name = "systemId",required = true)String systemId, 
									  @RequestParam(name = "menuId",required = true)String menuId,
									  @RequestParam(name = "pid",required = true)String pid,
									  @RequestBody List<SysSubFunction> subFunction
			) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
		subFunctionService.batchSave(systemId, menuId,pid, subFunction);
        return responseDataBase;
    }
	
	@ApiOperation("新增或修改功能点")
	@OpLog(name="新增或修改功能点",opType = OpTypeEnum.update)
	@RequestMapping(value = "/save",
            method = RequestMethod.POST,
            produces = {"application/json;charset=UTF-8"})
	public ResponseDataBase save(SysSubFunction subFunction
									  
			) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        subFunctionService.saveOrUp(subFunction);
        // The id is read after saveOrUp returns, so it is whatever id the entity holds once the
        // service has finished.
        responseDataBase.put("data", subFunction.getId());
        return responseDataBase;
    }
	
	/**
	 * filterParam is optional and is passed to queryTree as null when it is absent.
	 */
	@ApiOperation("查询功能点")
	@RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
	@RequestMapping(value = "/query",
            method = RequestMethod.GET,
            produces = {"application/json;charset=UTF-8"})
	public ResponseDataBase query(@RequestParam(name = "filterParam",required = false)String filterParam
			) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysSubFunction> subFunctions = subFunctionService.queryTree(filterParam);
        responseDataBase.put("data", subFunctions);
        return responseDataBase;
    }
	
	/**
	 * Same operation label as /query, but menuId is required and the lookup goes through
	 * queryByMenuId.
	 */
	@ApiOperation("查询功能点")
	@RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
	@RequestMapping(value = "/queryByMenuId",
            method = RequestMethod.GET,
            produces = {"application/json;charset=UTF-8"})
	public ResponseDataBase queryByMenuId(@RequestParam(name = "menuId",required = true)String menuId
			) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysSubFunction> subFunctions = subFunctionService.queryByMenuId(menuId);
        responseDataBase.put("data", subFunctions);
        return responseDataBase;
    }
	
	
	/**
	 * The ids arrive as one string, and the service splits and interprets them.
	 */
	@ApiOperation("批量删除功能点")
	@OpLog(name="批量删除功能点",opType = OpTypeEnum.del)
	@RequestMapping(value = "/batchDelete",
            method = RequestMethod.POST,
            produces = {"application/json;charset=UTF-8"})
	public ResponseDataBase batchDelete(@RequestParam(value = "ids",required = true) String ids
			) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        subFunctionService.batchDelete(ids);
        return responseDataBase;
    }
	
	
}
