/*
 * Serves operation-log endpoints backed by SysOplogService. It offers a paged log query for tenant
 * admins, plus login-activity statistics and an export for business admins. Two write endpoints
 * without @RequireAuth record either a client-sent log or a menu-open event. Read handlers wrap
 * service results under "data" in ResponseDataBase, write handlers return an empty BaseResponse,
 * and the export writes straight to the servlet response.
 */
package com.garralin.jckj.api.controller;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.base.base.dto.BaseResponse;
import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.entity.SysOplog;
import com.garralin.jckj.biz.service.sys.SysOplogService;
import com.garralin.sso.client.annotation.RequireAuth;
import com.garralin.sso.client.enums.RoleLevelEnum;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.CommonLoginUserUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "日志相关接口")
@RestController
@RequestMapping("/syslog")
public class SysLogController {
	
	@Autowired 
	SysOplogService sysOplogService;
	
	
	/**
	 * Restricted to tenant administrators. The second service argument is always null, so results
	 * are narrowed only by filterParam, page and size.
	 */
	@RequireAuth(roleLevel = RoleLevelEnum.tenantAdmin)
	@ApiOperation(value = "列出所有权限组")
	@RequestMapping(value = "/queryPage", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public ResponseDataBase list(@RequestParam(name="filterParam",required=false) String filterParam,
			@RequestParam(value="page", required = true) Integer page, 
			@RequestParam(value="size", required = true) Integer size) throws Exception {
		ResponseDataBase responseDataBase = new ResponseDataBase();
		IPage<SysOplog> oplogs =sysOplogService.findPageByFilterParam(filterParam, null, page, size);
		responseDataBase.put("data",oplogs);
		return responseDataBase;
	}
	
	@ApiOperation(value = "添加日志")
	@RequestMapping(value = "/addOne", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
	public BaseResponse addOne(HttpServletRequest request,@RequestBody SysOplog oplog) throws Exception {
		BaseResponse baseResponse = new BaseResponse();
		// A log that arrives without a user id is attributed to the current SSO user, with empty
		// strings used when no user is logged in. A caller-supplied user id is kept unchanged,
		// together with its username.
		if(oplog != null&& StrUtil.isBlank(oplog.getUserid())) {
			SsoUser ssoUser = CommonLoginUserUtil.getUser();
			oplog.setUserid(ssoUser != null ? ssoUser.getUserid() : "");
			oplog.setUsername(ssoUser != null ? ssoUser.getUserName() : "");
		}
		// The creation time is always set on the server, overwriting any value sent in the body.
		oplog.setCreatetime(new Date());
		sysOplogService.save(oplog);
		return baseResponse;
	}
	
	@RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
	@ApiOperation(value = "活跃度统计")
	@RequestMapping(value = "/statisticLoginLog/{type}", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public ResponseDataBase statisticLoginLog(@PathVariable("type") String type, String keyword, Integer topNum,
			@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") Date startTime, @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") Date endTime,
			@RequestParam(value = "ids", required = false) List<String> ids) throws Exception {
		ResponseDataBase responseDataBase = new ResponseDataBase();
		responseDataBase.put("data", sysOplogService.statisticLoginLog(type, keyword, topNum, startTime, endTime, ids));
		return responseDataBase;
	}

	@RequireAuth(roleLevel = RoleLevelEnum.bizAdmin)
	@ApiOperation(value = "活跃度导出")
	@RequestMapping(value = "/exportLoginLog/{type}", method = RequestMethod.GET)
	public void exportLoginLog(HttpServletResponse response, @PathVariable("type") String type, String keyword, Integer topNum,
			@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") Date startTime, @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") Date endTime,
			@RequestParam(value = "ids", required = false) List<String> ids) throws Exception {
		sysOplogService.exportLoginLog(type, keyword, topNum, startTime, endTime, ids, response);
	}

	//菜单点开日志
		@ApiOperation(value = "添加菜单打开日志")
		@RequestMapping(value = "/addMenuOplog", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
		public BaseResponse addMenuOplog(HttpServletRequest request,
				@RequestParam(value = "systemKey",required = true) String systemKey,
				@RequestParam(value = "menuId",required = true) String menuId
				) throws Exception {
			BaseResponse baseResponse = new BaseResponse();
			sysOplogService.addMenuOpLog(request,systemKey,menuId,null);
			return baseResponse;
		}

}
