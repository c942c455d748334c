/*
 * Exposes HTTP endpoints under /user that turn request parameters into calls on the injected user,
 * role, region, organization, online-status and phone-number services. Each handler builds a fresh
 * ResponseDataBase, delegates to one service call, and puts any result under the "data" key.
 * Service exceptions reach the caller unchanged, except in upRoles, which rewraps them.
 * @RequireAuth sits on the class, and validSecure declares its own with roleLevel None. Stored
 * encrypted phone numbers are decrypted here with AESUtils and PhoneNumberUtil.AES_KEY. Calls
 * share no state beyond the injected service singletons.
 */
package com.garralin.jckj.api.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.base.support.ExcelUtil;
import com.garralin.jckj.base.support.StringUtils;
import com.garralin.jckj.base.support.encryption.AESUtils;
import com.garralin.sso.client.annotation.OpLog;
import com.garralin.sso.client.annotation.RequireAuth;
import com.garralin.sso.client.enums.OpTypeEnum;
import com.garralin.sso.client.enums.RoleLevelEnum;
import com.garralin.jckj.biz.dto.UserOnlineStatDTO;
import com.garralin.jckj.biz.dto.UserRelParams;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysRegion;
import com.garralin.jckj.biz.entity.SysRole;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.service.dev.unity.IUnityOrganizationService;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserService;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserTelService;
import com.garralin.jckj.biz.service.sys.SysRegionService;
import com.garralin.jckj.biz.service.sys.SysRoleService;
import com.garralin.jckj.biz.service.sys.SysUserOnlineService;
import com.garralin.jckj.biz.service.sys.SysUserRoleService;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.CommonLoginUserUtil;
import com.garralin.jckj.biz.util.PhoneNumberUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Api(tags = "用户管理")
@RestController
@RequestMapping("/user")
@RequireAuth
public class SysUserController {

    private static final Logger log = LoggerFactory.getLogger(SysUserController.class);

    /**
     * Backs most handlers: the password changes and resets, single and paged queries, save,
     * delete, Excel import and export, and the reset check.
     */
    @Autowired
    private IUnityUserService sysUserService;

    /**
     * Read only by upRoles, to replace a user's role links.
     */
    @Autowired
    SysUserRoleService sysUserRoleService;

    /**
     * Read only by queryRelRegions.
     */
    @Autowired
    SysRegionService sysRegionService;

    /**
     * Read only by queryRelRoles.
     */
    @Autowired
    private SysRoleService sysRoleService;

    /**
     * Read only by queryRelOrgs.
     */
    @Autowired
    private IUnityOrganizationService sysOrganizationService;

    /**
     * Read only by queryCount.
     */
    @Autowired
    private SysUserOnlineService sysUserOnlineService;

    /**
     * Serves queryByTel, encryptPhone and decryptPhone.
     */
    @Autowired
    private IUnityUserTelService sysUserTelService;


    /**
     * Looks a user up by phone number through the phone-number service and returns its result as
     * data; tel is a required parameter.
     */
    @ApiOperation("根据手机号查询用户")
    @RequestMapping(value = "/queryByTel", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase queryByTel(@RequestParam String tel,String userSys) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();

        responseDataBase.put("data",sysUserTelService.query(tel));
        return responseDataBase;
    }

    /**
     * Sets a user's password directly by id through the two-argument changePassword overload. It
     * needs neither a verification code, as modifyPassword does, nor the old password, as
     * changePwd does.
     */
    @ApiOperation("修改用户密码")
    @OpLog(name = "修改用户密码",opType = OpTypeEnum.update)
    @RequestMapping(value = "/setPassword", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase setPassword(@RequestParam(value = "userId", required = true) String userId,
                                         @RequestParam(value = "password", required = true) String password) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysUserService.changePassword(userId, password);

        return responseDataBase;
    }

    /**
     * Delegates the reset to the service by user id; on success the response carries no data.
     */
    @ApiOperation("重置用户密码")
    @OpLog(name = "重置用户密码",opType = OpTypeEnum.update)
    @RequestMapping(value = "/resetPassword", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase resetPassword(@RequestParam(value = "userId", required = true) String userId) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysUserService.resetPassword(userId);
        return responseDataBase;
    }


    /**
     * Loads the user by id and returns the decrypted phone number as data.
     */
    @ApiOperation("查询真实手机号")
    @RequestMapping(value = "/getRealTel", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase getRealTel(String userId,String userSys) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        SysUser user = sysUserService.query(userId);
        // When no encrypted value is stored, data is null. getUserPhoneByUsername falls back to
        // the plain tel field in that case; this handler does not.
        String realTel = (user.getTelEncrypt() == null) ? null : AESUtils.decrypt(user.getTelEncrypt(),PhoneNumberUtil.AES_KEY);
        responseDataBase.put("data",realTel);
        return responseDataBase;
    }


    /**
     * Accepts GET and POST and resolves the phone number from the username.
     */
    @ApiOperation("根据用户名查询手机号")
    @RequestMapping(value = "/getUserPhoneByUsername", method = {RequestMethod.GET, RequestMethod.POST}, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase getUserPhoneByUsername(String username) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        SysUser user = sysUserService.queryByName(username);
        // The nested conditional yields three results. An unknown username gives null. A user with
        // no telEncrypt gives the plain tel value. Otherwise it gives the AES-decrypted
        // telEncrypt.
        responseDataBase.put("data", user == null ? null
                : user.getTelEncrypt() == null ? user.getTel() : AESUtils.decrypt(user.getTelEncrypt(), PhoneNumberUtil.AES_KEY));
        return responseDataBase;
    }

    /**
     * Tells the client whether the logged-in SSO user must reset the password before going on. The
     * method-level annotation lowers the role requirement to None.
     */
    @RequireAuth(roleLevel = RoleLevelEnum.None)
    @ApiOperation("验证是否需要重置密码")
    @OpLog(name = "验证是否需要重置密码", opType = OpTypeEnum.loginout)
    @RequestMapping(value = "/validSecure", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    @ResponseBody
    public ResponseDataBase validSecure(HttpServletRequest request) {
        ResponseDataBase responseData = new ResponseDataBase();
        SsoUser ssoUser = CommonLoginUserUtil.getUser();

        // The user id comes from the SSO login context, never from request parameters.
        boolean isNeedReset = sysUserService.checkIsResetPassword(ssoUser.getUserid());
        if (isNeedReset) {
            // The special response replaces the default object outright, so the default is
            // returned only when no reset is required.
            responseData = ResponseDataBase.resetPassword("需要重置密码");
        }

        return responseData;
    }

    /**
     * Changes the password of the account found by phone number. It passes the verification code
     * and its id unchanged to the four-argument changePassword overload.
     */
    @ApiOperation("修改用户密码")
    @OpLog(name = "修改用户密码",opType = OpTypeEnum.update)
    @RequestMapping(value = "/modifyPassword", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase modifyPassword(@RequestParam String phoneNum,
                                        @RequestParam String verifyCode,
                                        @RequestParam String verifyCodeUid,
                                        @RequestParam String password,String userSys) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysUserService.changePassword(phoneNum, verifyCode, verifyCodeUid, password);
        return responseDataBase;
    }


    /**
     * Creates or updates a user that Spring binds from request fields, with an optional photo
     * upload and a flag to remove the stored photo.
     */
    @ApiOperation("新增或修改")
    @OpLog(name = "新增或修改用户",opType = OpTypeEnum.update)
    @RequestMapping(value = "/save", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase saveOrUp(SysUser user,
                                     @RequestParam(value = "deletePhoto", required = false) Integer deletePhoto,
                                     @RequestParam(value = "file", required = false) MultipartFile file) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        Boolean isDeletePhoto = false;
        // Only the exact value 1 turns on photo deletion: null, 0 or 2 all leave it false. The
        // null check must come first, because unboxing a null Integer in the comparison would
        // throw NullPointerException.
        if (deletePhoto != null && deletePhoto == 1) {
            isDeletePhoto = true;
        }
        // The file may be null when no photo is uploaded; the service receives it as is.
        sysUserService.saveOrUp(user, file, isDeletePhoto);

        return responseDataBase;
    }


    /**
     * Updates many users in one call from a JSON array sent as the usersJson form field.
     */
    @ApiOperation("批量修改用户")
    @OpLog(name = "批量修改用户",opType = OpTypeEnum.update)
    @RequestMapping(value = "/batchSave", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase batchSave(String usersJson) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // fastjson maps each array element onto SysUser by property name. Text that is not a JSON
        // array of objects throws here, before the service is reached.
        List<SysUser> users = JSONArray.parseArray(usersJson,SysUser.class);
        sysUserService.batchSave(users);

        return responseDataBase;
    }


    /**
     * Returns every user matching filterParam, unpaged. The service alone interprets the filter
     * text.
     */
    @ApiOperation("根据条件查询列表")
    @RequestMapping(value = "/queryList", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase queryList(String filterParam,String userSys) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();

        List<SysUser> users = sysUserService.queryList(filterParam);

        responseDataBase.put("data", users);
        return responseDataBase;
    }


    /**
     * Paged variant of queryList for GET and POST. page and size are required, and the
     * MyBatis-Plus IPage put under data carries the records along with the paging totals.
     */
    @ApiOperation("根据条件查询列表")
    @RequestMapping(value = "/queryPage", method = {RequestMethod.GET, RequestMethod.POST}, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase queryPage(@RequestParam(value = "filterParam",required = false) String filterParam,
                                      @RequestParam(value = "page", required = true) Integer page,
                                      @RequestParam(value = "size", required = true) Integer size,String userSys) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        IPage<SysUser> pages = sysUserService.queryPage(filterParam, page, size);

        responseDataBase.put("data", pages);
        return responseDataBase;
    }


    /**
     * Returns the user with the given id as data.
     */
    @ApiOperation("根据ID查询用户信息")
    @RequestMapping(value = "/findOne", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase findOne(@RequestParam(value = "id", required = true) String id,String userSys) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();

        SysUser user = sysUserService.query(id);
        responseDataBase.put("data", user);
        return responseDataBase;
    }


    /**
     * Deletes one user by id, passed as a plain form field.
     */
    @ApiOperation("根据ID删除一条用户记录")
    @OpLog(name = "删除用户",opType = OpTypeEnum.del)
    @RequestMapping(value = "/delete", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase delete(String id) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();

        sysUserService.delete(id);

        return responseDataBase;
    }


    /**
     * Deletes several users. ids arrives as one string and goes to the service unsplit, so the
     * service decides the separator.
     */
    @ApiOperation("批量删除用户")
    @OpLog(name = "批量删除用户",opType = OpTypeEnum.del)
    @RequestMapping(value = "/batchDelete", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase batchDelete(@RequestParam(value = "ids", required = true) String ids) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();

        sysUserService.batchDelete(ids);

        return responseDataBase;
    }


    /**
     * Lists the roles linked to the user id. Though a read, it is mapped to POST only, like the
     * orgs and regions lookups below.
     */
    @ApiOperation("用户关联的角色")
    @RequestMapping(value = "/roles", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase queryRelRoles(@RequestParam(value = "id", required = true) String id) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();

        List<SysRole> roles = sysRoleService.queryUserRoles(id);

        responseDataBase.put("data", roles);
        return responseDataBase;
    }


    /**
     * Lists the organizations linked to the user id.
     */
    @ApiOperation("用户关联组织机构")
    @RequestMapping(value = "/orgs", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase queryRelOrgs(@RequestParam(value = "id", required = true) String id) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();

        List<SysOrganization> orgs = sysOrganizationService.queryUserOrgs(id);

        responseDataBase.put("data", orgs);
        return responseDataBase;
    }


    /**
     * Lists the regions linked to the user id.
     */
    @ApiOperation("用户关联辖区")
    @RequestMapping(value = "/regions", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase queryRelRegions(@RequestParam(value = "id", required = true) String id) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();

        List<SysRegion> regions = sysRegionService.queryUserRegions(id);

        responseDataBase.put("data", regions);
        return responseDataBase;
    }


    /**
     * Imports users from an uploaded Excel sheet into the organization given by orgId. An absent
     * updateSupport binds to false.
     */
    @ApiOperation(value = "Excel 用户批量导入", notes = "需要上传用户信息模板的Excel数据")
    @OpLog(name = "用户批量导入",opType = OpTypeEnum.update)
    @ApiImplicitParams({@ApiImplicitParam(name = "file", value = "Excel文件", dataType = "File"),
            @ApiImplicitParam(name = "updateSupport", value = "是否覆盖更新", dataType = "Boolean", defaultValue = "false")})
    @PostMapping("/import")
    public ResponseDataBase importExcel(MultipartFile file, boolean updateSupport,String orgId) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // ExcelUtil turns the sheet rows into SysUser objects before any service logic runs, so a
        // malformed file fails here.
        List<SysUser> excelUserList = ExcelUtil.importExcel(file, 0, 1, SysUser.class);
        // importUsers returns a summary string, which becomes the response data.
        String message = sysUserService.importUsers(excelUserList, updateSupport,orgId);
        responseDataBase.put("data", message);
        return responseDataBase;
    }


    /**
     * Streams the matching users as an Excel file straight into the servlet response. That is why
     * it returns void and no ResponseDataBase.
     */
    @ApiOperation(value = "Excel 用户批量导出")
    @OpLog(name = "Excel 用户批量导出",opType = OpTypeEnum.update)
    @GetMapping("/export")
    public void exportExcel(@RequestParam(value = "filterParam",required = false) String filterParam,
                            HttpServletRequest request,
                            HttpServletResponse response) throws Exception {
        // false is the flag that separates this data export from exportTemplate.
        sysUserService.exportUsers(filterParam, false, response);
    }


    /**
     * Uses the same service call as exportExcel, differing only in an empty filter and true as the
     * second argument.
     */
    @ApiOperation(value = "Excel 导出用户Excel模板")
    @GetMapping("/exportTemplate")
    public void exportTemplate(HttpServletRequest request, HttpServletResponse response) throws Exception {
        sysUserService.exportUsers("", true, response);
    }


    /**
     * Replaces a user's role links using a JSON string carried in the bound user's otherParams
     * field.
     */
    @ApiOperation("权限与权限组修改")
    @RequestMapping(value = "/upRoles", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase upRoles(SysUser user) {
        ResponseDataBase responseDataBase = new ResponseDataBase();

        String otherParams = user.getOtherParams();
        // Blank or missing otherParams changes nothing and still returns a plain success response.
        if (StringUtils.isNotBlank(otherParams)) {
            try {
                // Only the roles part of the parsed UserRelParams is used, together with the id
                // bound from the same request.
                UserRelParams userParams = JSON.parseObject(otherParams, UserRelParams.class);
                sysUserRoleService.updateUserRole(user.getId(), userParams.getRoles());
            } catch (Exception ex) {
                // Both JSON parse errors and failures inside updateUserRole end up here, rethrown
                // as ServiceException with the original message after an "错误:" prefix.
                throw new ServiceException("错误:" + ex.getMessage());
            }
        }
        return responseDataBase;
    }

    /**
     * 查询用户数量
     */
    @ApiOperation("根据条件查询用戶数量")
    @RequestMapping(value = "/queryCount", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase queryCount(String filterParam) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();

        // The statistics come entirely from SysUserOnlineService; filterParam is not passed on.
        UserOnlineStatDTO stat = sysUserOnlineService.getStatInfo();
        responseDataBase.put("data", stat);
        return responseDataBase;
    }


    /**
     * 修改用户密碼
     */
    @ApiOperation("修改用户密码")
    @RequestMapping(value = "/changePwd", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase changePwd(HttpServletRequest request,
                                        @RequestParam("oldPwd") String oldPwd, @RequestParam("newPwd") String newPwd) throws Exception {
        ResponseDataBase responseDataBase=new ResponseDataBase();
        // The id is taken from the login context, so this endpoint only ever changes the caller's
        // own password.
        String userId=CommonLoginUserUtil.getUserId();
        // Uses the three-argument overload, which receives both the old and the new password.
        sysUserService.changePassword(userId, oldPwd, newPwd);
        return responseDataBase;
    }


    @ApiOperation("库表维护-加密手机号")
    @RequestMapping(value = "/encryptPhone", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase encryptPhone(HttpServletRequest request,String phone) throws Exception {
        ResponseDataBase responseDataBase=new ResponseDataBase();
        // Hands the plain phone string to the phone-number service's encrypt; the response carries
        // no data.
        sysUserTelService.encrypt(phone);

        return responseDataBase;
    }


    @ApiOperation("库表维护-解密手机号")
    @RequestMapping(value = "/decryptPhone", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase decryptPhone(HttpServletRequest request,String encryptPhone) {
        ResponseDataBase responseDataBase=new ResponseDataBase();
        // Hands the encrypted string to the phone-number service's decrypt; the response carries
        // no data.
        sysUserTelService.decrypt(encryptPhone);
        return responseDataBase;
    }



}
