/*
 * Exposes the HTTP endpoints under /authCenter through which an identity platform logs users in
 * and out and pushes account and organisation changes. Login and logout pass their parameters
 * straight to IDPService. Each sync endpoint reads the raw request body with getRequestBody,
 * decrypts it with the configured key in getPlaintext, and parses the plaintext as JSON. It then
 * hands that object to a BimService method, and that method's string result becomes the response
 * body as is. EncryptionTesting runs the reverse path: it builds signed sample payloads and
 * encrypts them with the same key, so its output has the form the sync endpoints decrypt.
 */
package com.garralin.jckj.biz.hn.controller;

import cn.hutool.extra.servlet.ServletUtil;

import com.alibaba.fastjson.JSONObject;
import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.hn.service.BimService;
import com.garralin.jckj.biz.hn.service.IDPService;
import com.garralin.sso.client.annotation.OpLog;
import com.garralin.sso.client.enums.OpTypeEnum;
import com.github.xiaoymin.knife4j.annotations.ApiSort;
import com.obbera.Codec.IamFacade;
import com.obbera.Codec.Sm3Signature;
import com.obbera.Codec.Sm4Cipher;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 自然资源厅统一身份验证
 */
@Api(tags = "自然资源厅统一身份验证")
@ApiSort(1)
@RestController
@RequestMapping(value = "/authCenter")
public class AuthCenterController {
    private static final Logger log = LoggerFactory.getLogger(AuthCenterController.class);
    /**
     * Symmetric key read from configuration and shared by both directions: EncryptionTesting
     * encrypts with it and getPlaintext decrypts every sync request body with it, so the two must
     * match. The trailing colon in the placeholder supplies a default, so a missing property does
     * not stop startup.
     */
    @Value("${hunan.BIM.secretKey:}")
    private String bimSecretKey;

    /**
     * Algorithm name handed to IamFacade.decrypt together with the key.
     */
    private final String smType = "SM4";//对称加密类型
    /**
     * Label for the signature algorithm; the signing in EncryptionTesting calls Sm3Signature
     * directly and does not read this field.
     */
    private final String signType = "SM3";//签名加密类型
    /**
     * Handles login by authorisation code and logout by access token.
     */
    @Resource
    private IDPService idpService;
    /**
     * Receives the decrypted JSON of every sync endpoint and produces the string returned to the
     * caller.
     */
    @Resource
    private BimService bimService;

    /**
     * 测试加密用户
     *
     * @param type 1-模拟登录，2-创建用户，3-更新用户，4-创建组织
     * @return 明文加密字串
     */
    @ApiOperation("测试加密用户")
    @RequestMapping(value = "/EncryptionTesting", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public String EncryptionTesting(@RequestParam("type") Integer type) {
        // Fixed sample credentials placed in every generated payload.
        String bimRemoteUser = "test";
        String bimRemotePwd = "test";

        // Sm3Signature produces the signature embedded in each payload, and Sm4Cipher encrypts the
        // finished JSON with bimSecretKey.
        Sm3Signature signature = new Sm3Signature();
        Sm4Cipher sm4Cipher = new Sm4Cipher();
        // Holds the JSON to encrypt; the matching type branch below replaces it.
        String source = "";
        // For type 1, the signed text is a query string of user, request id and password in that
        // order, not JSON.
        if (type == 1) {
            String originalStr = String.format("bimRemoteUser=%s&bimRequestId=%s&bimRemotePwd=%s",
                    bimRemoteUser,
                    "9e928d12ec8a4c1bb75283b8df71308d",
                    bimRemotePwd);
            // Writes the pre-signature string to standard output rather than the logger.
            System.out.println(originalStr);
            // The signature covers originalStr and is then added as its own signature field next
            // to the same three values.
            String signatureStr = signature.signature(originalStr);
            source = "{" + "\"bimRemoteUser\":\"" + bimRemoteUser
                    + "\",\"bimRequestId\":\"9e928d12ec8a4c1bb75283b8df71308d\"" + ",\"bimRemotePwd\":\"" + bimRemotePwd
                    + "\",\"signature\":\"" + signatureStr + "\"" + "}";
        } else if (type == 2) {
            // For type 2, the user-creation fields are signed as a JSON string without a signature
            // field. The sent payload then repeats those fields with the signature inserted after
            // the password.
            String originalStr = "{"
                    + "\"bimRemoteUser\":\"" + bimRemoteUser + "\""
                    + ",\"bimRequestId\":\"9e928d12ec8a4c1bb75283b8df71308d\""
                    + ",\"bimRemotePwd\":\"" + bimRemotePwd + "\""
                    + ",\"userid\":\"20123123fsfs1239123\""
                    + ",\"usercode\":\"1001001\""
                    + ",\"orgid\":\"5110114311\""
                    + ",\"username\":\"测试账号01\""
                    + ",\"alisname\":\"测试账号\""
                    + ",\"tel\":\"00000000000\""
                    + ",\"email\":\"test@mail.example\""
                    + ",\"sex\":\"1\""
                    + ",\"xzqdm\":\"430000\""
                    + "}";
            String signatureStr = signature.signature(originalStr);
            source = "{"
                    + "\"bimRemoteUser\":\"" + bimRemoteUser + "\""
                    + ",\"bimRequestId\":\"9e928d12ec8a4c1bb75283b8df71308d\""
                    + ",\"bimRemotePwd\":\"" + bimRemotePwd + "\""
                    + ",\"signature\":\"" + signatureStr + "\""
                    + ",\"userid\":\"20123123fsfs1239123\""
                    + ",\"usercode\":\"1001001\""
                    + ",\"orgid\":\"5110114311\""
                    + ",\"username\":\"测试账号01\""
                    + ",\"alisname\":\"测试账号\""
                    + ",\"tel\":\"00000000000\""
                    + ",\"email\":\"test@mail.example\""
                    + ",\"sex\":\"1\""
                    + ",\"xzqdm\":\"430000\""
                    + "}";
        } else if (type == 3) {
            // For type 3, the user fields plus bimUid are signed, then rebuilt with the signature
            // field added, following the same sign-then-rebuild pattern.
            String originalStr = "{"
                    + "\"bimRemoteUser\":\"" + bimRemoteUser + "\""
                    + ",\"bimRequestId\":\"9e928d12ec8a4c1bb75283b8df71308d\""
                    + ",\"bimRemotePwd\":\"" + bimRemotePwd + "\""
                    + ",\"userId\":\"20123123fsfs1239123\""
                    + ",\"userCode\":\"1001001\""
                    + ",\"orgId\":\"5110114311\""
                    + ",\"username\":\"测试账号01\""
                    + ",\"alisname\":\"测试账号\""
                    + ",\"tel\":\"00000000000\""
                    + ",\"email\":\"test@mail.example\""
                    + ",\"sex\":\"2\""
                    + ",\"xzqdm\":\"430000\""
                    + ",\"bimUid\":\"970515386103496704\""
                    + "}";
            String signatureStr = signature.signature(originalStr);
            source = "{"
                    + "\"bimRemoteUser\":\"" + bimRemoteUser + "\""
                    + ",\"bimRequestId\":\"9e928d12ec8a4c1bb75283b8df71308d\""
                    + ",\"bimRemotePwd\":\"" + bimRemotePwd + "\""
                    + ",\"signature\":\"" + signatureStr + "\""
                    + ",\"userid\":\"20123123fsfs1239123\""
                    + ",\"userCode\":\"1001001\""
                    + ",\"orgid\":\"5110114311\""
                    + ",\"username\":\"测试账号01\""
                    + ",\"alisname\":\"测试账号\""
                    + ",\"tel\":\"00000000000\""
                    + ",\"email\":\"test@mail.example\""
                    + ",\"sex\":\"2\""
                    + ",\"xzqdm\":\"430000\""
                    + ",\"bimUid\":\"970515386103496704\""
                    + "}";
        } else if (type == 4) {
            // For type 4, an organisation record with id, code, parent id and level is signed,
            // then rebuilt with the signature field.
            String originalStr = "{"
                    + "\"bimRemoteUser\":\"" + bimRemoteUser + "\""
                    + ",\"bimRequestId\":\"9e928d12ec8a4c1bb75283b8df71308d\""
                    + ",\"bimRemotePwd\":\"" + bimRemotePwd + "\""
                    + ",\"orgId\":\"5110114311\""
                    + ",\"orgCode\":\"1001\""
                    + ",\"parentId\":\"41100111\""
                    + ",\"rolename\":\"测试组织\""
                    + ",\"level\":\"0\""
                    + "}";
            String signatureStr = signature.signature(originalStr);
            source = "{"
                    + "\"bimRemoteUser\":\"" + bimRemoteUser + "\""
                    + ",\"bimRequestId\":\"9e928d12ec8a4c1bb75283b8df71308d\""
                    + ",\"bimRemotePwd\":\"" + bimRemotePwd + "\""
                    + ",\"signature\":\"" + signatureStr + "\""
                    + ",\"orgid\":\"5110114311\""
                    + ",\"orgcode\":\"1001\""
                    + ",\"parentId\":\"41100111\""
                    + ",\"orgname\":\"测试组织11\""
                    + ",\"level\":\"1\""
                    + "}";
        }


        // Encrypts with the same key that getPlaintext uses to decrypt, so the result has the
        // shape of a sync request body.
        return sm4Cipher.encrypt(source, bimSecretKey);
    }

    /**
     * 统一身份验证
     *
     * @param request request
     * @param code    请求参数
     * @return ResponseDataBase
     * @throws Exception e
     */
    @ApiOperation("统一身份验证")
    @RequestMapping(value = "/Login", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @OpLog(name = "统一身份验证", opType = OpTypeEnum.login)
    public ResponseDataBase Login(HttpServletRequest request, @RequestParam("code") String code) throws Exception {
        // Delegates entirely: the service receives the servlet request and the code and builds the
        // whole response.
        return idpService.loginByAuthCode(request, code);
    }

    /**
     * 登出方法
     *
     * @param request     request
     * @param accessToken accessToken
     * @return ResponseDataBase
     * @throws Exception 异常
     */
    @ApiOperation("登出")
    @RequestMapping(value = "/logout", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @OpLog(name = "退出登录", detail = "退出登录", opType = OpTypeEnum.loginout)
    public ResponseDataBase logout(HttpServletRequest request, @RequestParam("accessToken") String accessToken) throws Exception {
        // The service result is not inspected; if no exception propagates, an empty
        // ResponseDataBase is returned.
        idpService.logoutByAccessToken(accessToken);

        return new ResponseDataBase();
    }

    /**
     * Schema query: the decrypted request object goes to queryUserOrgSchema, unlike the other sync
     * endpoints it also accepts GET, and it is not logged through OpLog.
     */
    @ApiOperation("获取系统中“账号”，“组织机构”等对象全部属性信息")
    @RequestMapping(value = "/SchemaService", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public String SchemaService(HttpServletRequest req, HttpServletResponse resp) {
        JSONObject jsonObject = this.getPlaintext(this.getRequestBody(req));
        return bimService.queryUserOrgSchema(jsonObject);
    }

    /**
     * Creation and the update below both call saveUser, so anything that tells them apart must
     * come from the payload itself.
     */
    @ApiOperation("账号创建")
    @RequestMapping(value = "/UserCreateService", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "账号创建", opType = OpTypeEnum.update)
    public String UserCreateService(HttpServletRequest req, HttpServletResponse resp) {
        // Decryption and parsing happen before the service call, so a body that fails either step
        // never reaches saveUser.
        JSONObject jsonObject = this.getPlaintext(this.getRequestBody(req));
        return bimService.saveUser(jsonObject);
    }

    @ApiOperation("账号修改")
    @RequestMapping(value = "/UserUpdateService", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "账号修改", opType = OpTypeEnum.update)
    public String UserUpdateService(HttpServletRequest req, HttpServletResponse resp) {
        JSONObject jsonObject = this.getPlaintext(this.getRequestBody(req));
        return bimService.saveUser(jsonObject);
    }

    /**
     * The decrypted object goes to deleteUser, and its string result is returned unchanged.
     */
    @ApiOperation("账号删除")
    @RequestMapping(value = "/UserDeleteService", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "账号删除", opType = OpTypeEnum.del)
    public String UserDeleteService(HttpServletRequest req, HttpServletResponse resp) {
        JSONObject jsonObject = this.getPlaintext(this.getRequestBody(req));
        return bimService.deleteUser(jsonObject);
    }

    /**
     * As with accounts, organisation creation and update share saveOrg.
     */
    @ApiOperation("组织机构创建")
    @RequestMapping(value = "/OrgCreateService", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "组织机构创建", opType = OpTypeEnum.update)
    public String OrgCreateService(HttpServletRequest req, HttpServletResponse resp) {
        JSONObject jsonObject = this.getPlaintext(this.getRequestBody(req));
        return bimService.saveOrg(jsonObject);
    }

    @ApiOperation("组织机构修改")
    @RequestMapping(value = "/OrgUpdateService", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "组织机构修改", opType = OpTypeEnum.update)
    public String OrgUpdateService(HttpServletRequest req, HttpServletResponse resp) {
        JSONObject jsonObject = this.getPlaintext(this.getRequestBody(req));
        return bimService.saveOrg(jsonObject);
    }

    @ApiOperation("组织机构删除")
    @RequestMapping(value = "/OrgDeleteService", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "组织机构删除", opType = OpTypeEnum.del)
    public String OrgDeleteService(HttpServletRequest req, HttpServletResponse resp) {
        // The decrypted object goes to deleteOrg, whose string result becomes the response.
        JSONObject jsonObject = this.getPlaintext(this.getRequestBody(req));
        return bimService.deleteOrg(jsonObject);
    }

    /**
     * Decrypts the body with bimSecretKey and smType, then parses it; plaintext that is not a JSON
     * object makes the fastjson parse throw before any service method runs.
     */
    private JSONObject getPlaintext(String bodyparam) {
        //密文解密工具
        //密文内容，密钥，算法类型
        String plaintext = IamFacade.decrypt(bodyparam, this.bimSecretKey, smType);
        return JSONObject.parseObject(plaintext);
    }

    /**
     * 获取请求参数
     *
     * @param request 请求
     * @return 请求体内容
     */
    private String getRequestBody(HttpServletRequest request) {
        // Reads the whole body as a string through Hutool; a servlet body stream is consumed by
        // reading, so each endpoint calls this exactly once.
        return ServletUtil.getBody(request);
    }

}
