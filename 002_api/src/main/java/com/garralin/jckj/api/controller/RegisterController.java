/*
 * Exposes user self-registration over HTTP. Endpoints without @RequireAuth let a client check
 * whether an account or phone number is already used, submit a registration, and load organisation
 * and region trees. The queryPage and audit endpoints require login and are used to review
 * registrations. Each handler builds a new ResponseDataBase, delegates to SysUserRegisterService,
 * IUnityOrganizationService or SysRegionService, and puts the service result under the "data" key.
 * The controller keeps no state of its own.
 */
package com.garralin.jckj.api.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysRegion;
import com.garralin.jckj.biz.entity.SysUserRegister;
import com.garralin.jckj.biz.service.dev.unity.IUnityOrganizationService;
import com.garralin.jckj.biz.service.sys.SysRegionService;
import com.garralin.jckj.biz.service.sys.SysUserRegisterService;
import com.garralin.sso.client.annotation.OpLog;
import com.garralin.sso.client.annotation.RequireAuth;
import com.garralin.sso.client.enums.OpTypeEnum;
import com.garralin.sso.client.util.CommonLoginUserUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * @ClassName RegisterController
 */
@Api(tags = "用户注册接口")
@RestController
@RequestMapping("/register")
public class RegisterController {
	
	/**
	 * Used only by getOrgTree to build the organisation tree.
	 */
	@Autowired
	private IUnityOrganizationService sysOrganizationService;
	
	@Autowired
	private SysUserRegisterService sysUserRegisterService;
	
	@Autowired
	private SysRegionService sysRegionService;
	
	/**
	 * If accout is missing, Spring rejects the request before the handler runs. The service's
	 * answer is returned as-is under "data".
	 */
	@ApiOperation(value = "检查账号是否重复")
	@RequestMapping(value = "/checkAccoutRepeat", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
	public ResponseDataBase checkAccoutRepeat(@RequestParam(required = true) String accout, String userSys) throws Exception {
		ResponseDataBase responseDataBase = new ResponseDataBase();
		
		responseDataBase.put("data", this.sysUserRegisterService.checkAccoutRepeat(accout));
		return responseDataBase;
	}
	
	@ApiOperation(value = "检查手机号是否重复")
	@RequestMapping(value = "/checkTelRepeat", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
	public ResponseDataBase checkTelRepeat(@RequestParam(required = true) String tel, String userSys) throws Exception {
		ResponseDataBase responseDataBase = new ResponseDataBase();
		
		responseDataBase.put("data", this.sysUserRegisterService.checkTelRepeat(tel));
		return responseDataBase;
	}
	
	@ApiOperation(value = "注册用户")
	@OpLog(name = "注册用户", opType = OpTypeEnum.update)
	@RequestMapping(value = "/registerUser", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
	public ResponseDataBase registerUser(SysUserRegister user) throws Exception {
		ResponseDataBase responseDataBase = new ResponseDataBase();
		
		this.sysUserRegisterService.registerUser(user);
		return responseDataBase;
	}
	
	/**
	 * page and size are required. The last two service arguments are always passed as null, so
	 * only filterParam narrows the result.
	 */
	@RequireAuth
	@ApiOperation(value = "根据条件查询列表")
	@RequestMapping(value = "/queryPage", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public ResponseDataBase queryPage(HttpServletRequest request,
			@RequestParam(value="filterParam",required=false) String filterParam,
			@RequestParam(value="page", required = true) Integer page,
			@RequestParam(value="size", required = true) Integer size) throws Exception {
		ResponseDataBase responseDataBase = new ResponseDataBase();
		IPage<SysUserRegister> pages=sysUserRegisterService.queryPage(filterParam,page,size,null,null);
		responseDataBase.put("data", pages);
		return responseDataBase;
	}
	
	@RequireAuth
	@ApiOperation(value = "审核注册")
	@OpLog(name = "审核注册", opType = OpTypeEnum.update)
	@RequestMapping(value = "/audit", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
	public ResponseDataBase audit(HttpServletRequest request,@RequestParam String id,@RequestParam Boolean passed,String auditOpinion,String roleIds) throws Exception {
		ResponseDataBase responseDataBase = new ResponseDataBase();
		// The reviewer id comes from the logged-in user held by CommonLoginUserUtil, not from the
		// request. This means the audit is attributed to whoever is logged in rather than to a
		// client-supplied id.
		String userId=CommonLoginUserUtil.getUserId();
		
		// passed chooses approval or rejection. auditOpinion and roleIds are optional and reach
		// the service as null when absent.
		boolean result = this.sysUserRegisterService.audit(userId,id,passed,auditOpinion,roleIds);
		responseDataBase.put("data", result);
		return responseDataBase;
	}
	
	
	@ApiOperation(value = "查询机构目录树")
	@RequestMapping(value = "/queryOrgTree", method = RequestMethod.GET)
	@ResponseBody
	public ResponseDataBase getOrgTree(String filterParam) throws Exception {
		ResponseDataBase responseDataBase = new ResponseDataBase();
		List<SysOrganization> orgTree = this.sysOrganizationService.queryTreeNoUser(filterParam);
		responseDataBase.put("data",orgTree);
		return responseDataBase;
	}
	
	@ApiOperation(value = "查询区划树")
	@RequestMapping(value = "/queryRegionTree", method = RequestMethod.GET)
	@ResponseBody
	public ResponseDataBase queryRegionTree(String filterParam) throws Exception {
		ResponseDataBase responseDataBase = new ResponseDataBase();
		// The sort key "SORT_code_ASC" is fixed here, so callers can filter the region tree but
		// cannot change its order.
		List<SysRegion> regionTree = sysRegionService.queryTree(filterParam,"SORT_code_ASC");
		responseDataBase.put("data",regionTree);
		return responseDataBase;
	}
	
	
}
