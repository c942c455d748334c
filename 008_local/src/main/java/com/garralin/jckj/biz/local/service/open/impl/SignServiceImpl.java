/*
 * Implements request signing and token issue for an open interface. checkSign reads six
 * gw-platform headers, loads the app, recomputes the signature with the app's secret, enforces a
 * capped validity window and records the nonce in Redis so each signature is accepted once. The
 * three token methods each resolve a SysUser (by app key, by username with optional registration,
 * or as a tenant administrator), convert it to an SsoUser tagged with the JCKJ source and let
 * LoginUtil build the token, throwing when no user results. removeSsoRt deletes the Redis entry
 * named after a token's refresh token.
 */
package com.garralin.jckj.biz.local.service.open.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.base.exception.SignException;
import com.garralin.jckj.base.support.Pair;
import com.garralin.jckj.base.support.other.SM4Utils;
import com.garralin.jckj.base.support.other.SignatureUtil;
import com.garralin.jckj.base.support.query.MPJQueryMapperUtil;
import com.garralin.jckj.biz.entity.SysApp;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserCatalog;
import com.garralin.jckj.biz.entity.SysUserRegister;
import com.garralin.jckj.biz.entity.SysUserTenant;
import com.garralin.jckj.biz.enums.UserSysEnum;
import com.garralin.jckj.biz.local.service.open.SignService;
import com.garralin.jckj.biz.mapper.SysUserTenantMapper;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserService;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserTelService;
import com.garralin.jckj.biz.service.login.ISsoAppService;
import com.garralin.jckj.biz.service.sys.SysUserRegisterService;
import com.garralin.jckj.biz.util.LoginUtil;
import com.garralin.jckj.biz.util.PasswordUtil;
import com.garralin.jckj.biz.util.SysUserUtil;
import com.garralin.jckj.biz.util.TenantUtil;
import com.garralin.sso.client.enums.RoleLevelEnum;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.HttpServletUtil;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class SignServiceImpl implements SignService {

    @Autowired
    private PasswordUtil passwordUtil;

    @Autowired
    private ISsoAppService ssoAppService;

    @Autowired
    private IUnityUserService unityUserService;

    @Autowired
    private SysUserTenantMapper sysUserTenantMapper;

    @Autowired
    private IUnityUserTelService unityUserTelService;

    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    @Autowired
    private SysUserRegisterService sysUserRegisterService;

    /**
     * The full key for a used signature is this prefix + appId + ":" + nonce + ":" + timestamp.
     */
    private static final String SIGN_NONCE_PREFIX = "SIGN_NONCE_";

    /**
     * 签名有效期上限（毫秒），请求头 gw-platform-expires 超过时按此计
     */
    @Value("${jckj.sign-max-expires:300000}")
    private long signMaxExpires;


    /**
     * Returns the app only when every check passes, and each failure throws; an unknown appId
     * throws a plain RuntimeException, while header, signature, expiry and reuse failures throw
     * SignException.
     */
    @Override
    public SysApp checkSign(HttpServletRequest request) throws Exception {
        // 获取请求头里的参数
        String appId = request.getHeader("gw-platform-appId");
        String algorithm = request.getHeader("gw-platform-algorithm");
        String nonce = request.getHeader("gw-platform-nonce");
        String timestamp = request.getHeader("gw-platform-timestamp");
        String expires = request.getHeader("gw-platform-expires");
        String signCode = request.getHeader("gw-platform-sign");

        SysApp sysApp = ssoAppService.findSysAppByAppId(appId);
        if (sysApp == null) {
            throw new RuntimeException("appId不存在");
        }

        if (StrUtil.isBlank(appId)) {
            throw new SignException("请求头不完整");
        }
        if (StrUtil.isBlank(algorithm)) {
            throw new SignException("请求头不完整");
        }
        if (StrUtil.isBlank(nonce)) {
            throw new SignException("请求头不完整");
        }
        if (StrUtil.isBlank(timestamp)) {
            throw new SignException("请求头不完整");
        }
        if (StrUtil.isBlank(expires)) {
            throw new SignException("请求头不完整");
        }
        if (StrUtil.isBlank(signCode)) {
            throw new SignException("请求头不完整");
        }

        // The signed text joins four header values with semicolons, e.g. appId "a1", nonce "n",
        // timestamp "1000", expires "60000" gives "a1;n;1000;60000"; the algorithm header tells
        // SignatureUtil how to sign it with the app's secret, and the match must be exact.
        String signStr = String.format("%s;%s;%s;%s", appId, nonce, timestamp, expires);
        String expectedSign = SignatureUtil.generateSignature(signStr, sysApp.getAppsercet(), algorithm);
        if (!signCode.equals(expectedSign)) {
            throw new SignException("签名信息不正确");
        }

        // 有效期不超过服务端设定的上限；有效期内同一签名(nonce与时间戳)只能用一次
        long currentTime = System.currentTimeMillis();
        // Timestamp and expires are read as milliseconds, and a non-numeric value throws
        // NumberFormatException. Example: timestamp 1,000,000, expires 600,000 and the default cap
        // 300,000 give expiresTime 1,300,000, so a request checked at 1,300,001 is rejected.
        long expiresTime = Long.parseLong(timestamp) + Math.min(Long.parseLong(expires), signMaxExpires);
        if (currentTime > expiresTime) {
            throw new SignException("签名已过期");
        }
        // setIfAbsent succeeds only for the first request with this appId, nonce and timestamp,
        // and a null reply also counts as used. The key lives for the rest of the window plus 1
        // ms, e.g. 200,001 ms when checked at 1,100,000 above, so a replay is refused until the
        // signature expires anyway. The extra millisecond keeps the TTL positive when currentTime
        // equals expiresTime.
        Boolean firstUse = redisTemplate.opsForValue().setIfAbsent(SIGN_NONCE_PREFIX + appId + ":" + nonce + ":" + timestamp, timestamp,
                expiresTime - currentTime + 1, TimeUnit.MILLISECONDS);
        if (!Boolean.TRUE.equals(firstUse)) {
            throw new SignException("签名已使用");
        }
        return sysApp;
    }

    /**
     * Overwrites the "data" entry of the given response in place with the encrypted JSON text and
     * returns the same object; missing or null data throws ServiceException before any encryption.
     */
    @Override
    public ResponseDataBase encryptResult(ResponseDataBase responseDataBase, String appSecret) throws Exception{
        Object data = responseDataBase.get("data");
        if (data == null) {
            throw new ServiceException("数据内容不存在");
        }

        String jsonStr = JSONUtil.toJsonStr(data);
        String encryptJson = SM4Utils.encryptCbcPadding(appSecret, jsonStr);
        responseDataBase.put("data", encryptJson);
        return responseDataBase;
    }

    /**
     * Treats the app's key as a user id; a null app, an empty key or an unknown user all end in
     * SignException.
     */
    @Override
    public RpcAccessToken generateAppToken(SysApp sysApp) {
        if(sysApp != null && ObjectUtil.isNotEmpty(sysApp.getKey())){
            SysUser user = unityUserTelService.queryById(sysApp.getKey());
            if(ObjectUtil.isNotNull(user)){
                SsoUser ssoUser = SysUserUtil.convertToSsoUser(user);
                ssoUser.setSource(UserSysEnum.JCKJ.value);
                return LoginUtil.genereateRpcAccessToken(ssoUser);
            }
        }
        throw new SignException("信息有误，请联系管理员！");
    }

    @Override
    public void removeSsoRt(RpcAccessToken accessToken) {
        // Deletes the Redis key "SSO_" + refresh token; a null token or an empty refresh token
        // does nothing.
        if(accessToken != null &&  ObjectUtil.isNotEmpty(accessToken.getRefreshToken())){
            redisTemplate.delete("SSO_" + accessToken.getRefreshToken());
        }
    }

    /**
     * Returns a token for the named user and registers that user first when absent, unless the
     * request says checkUser=true; an empty username or a failed registration ends in
     * ServiceException.
     */
    @Override
    public RpcAccessToken generateAppUserToken(String username, String userDisplayName) {
        String checkUser = null;
        // checkUser is read only when a servlet request is bound; otherwise it stays null and
        // missing users are registered.
        if(ObjectUtil.isNotNull(HttpServletUtil.getRequest())){
            checkUser = HttpServletUtil.getRequest().getParameter("checkUser");
        }
        if(ObjectUtil.isEmpty(userDisplayName)){
            userDisplayName = "用户" + username;
        }
        if(ObjectUtil.isNotEmpty(username)){
            SysUser sysUser = unityUserService.queryByName(username);
            if(ObjectUtil.isNotEmpty(sysUser)){
                SsoUser ssoUser = SysUserUtil.convertToSsoUser(sysUser);
                ssoUser.setSource(UserSysEnum.JCKJ.value);
                return LoginUtil.genereateRpcAccessToken(ssoUser);
            }
            else if(ObjectUtil.equal(checkUser,"true")){
                throw new ServiceException("用户信息未找到！");
            }
            else{
                SysUserRegister register = new SysUserRegister();
                // getDatabasePassword turns the generated plain password into a pair whose key is
                // stored as the password and whose value as the salt, using the configured
                // database encryption method.
                String realPassword = passwordUtil.getInitRealPassrowd(false, "");
                Pair<String, String> pwd = passwordUtil.getDatabasePassword(realPassword, null,
                        passwordUtil.getDbEncryptMethod(null), false);
                register.setKind(2);
                register.setTel("");
                register.setNoCheckTel(true);
                register.setNoNeedAudit(true);
                register.setNoCheckCode(true);
                register.setName(username);
                register.setSalt(pwd.getValue());
                register.setAname(userDisplayName);
                register.setRealPwd(realPassword);
                register.setPassword(pwd.getKey());
                register.setSource(UserSysEnum.JCKJ.value);

                boolean result = sysUserRegisterService.registerUser(register);
                if(result){
                    sysUser = new SysUser();
                    // The token is built from a SysUser filled by Hutool's case-insensitive
                    // property copy from the register object, not from a database read, so only
                    // properties with matching names carry over.
                    BeanUtil.copyProperties(register,sysUser,true);
                    SsoUser ssoUser = SysUserUtil.convertToSsoUser(sysUser);
                    ssoUser.setSource(UserSysEnum.JCKJ.value);
                    return LoginUtil.genereateRpcAccessToken(ssoUser);
                }
            }
        }
        throw new ServiceException("信息有误，请联系管理员！");
    }

    @Override
    public RpcAccessToken getTenantAccessToken(String tenantId) throws Exception {
        String userId = null;
        // Outside the super tenant, an empty tenantId falls back to the current tenant, and the
        // query joins user catalogs to pick one user of that tenant with the tenant-admin role;
        // with several admins, limit 1 takes whichever row comes first.
        if(!TenantUtil.isSuperTenant()){
            if(ObjectUtil.isEmpty(tenantId)){
                tenantId = TenantUtil.getTenantId();
            }
            MPJQueryMapperUtil<SysUserTenant> qmu = new MPJQueryMapperUtil<>();
            MPJLambdaWrapper<SysUserTenant> queryWrapper = qmu.queryMapper("","",SysUserTenant.class);
            queryWrapper.leftJoin(SysUserCatalog.class,SysUserCatalog::getUserid, SysUserTenant::getUserid);
            queryWrapper.eq(SysUserCatalog::getUserCatalog, RoleLevelEnum.tenantAdmin.getValue());
            queryWrapper.eq(SysUserTenant::getTenantid,tenantId);
            queryWrapper.last(" limit 1 ");
            SysUserTenant userTenant = sysUserTenantMapper.selectOne(queryWrapper);
            if(ObjectUtil.isNotEmpty(userTenant)){
                userId = userTenant.getUserid();
            }
        }
        else{
            // The super tenant always resolves to user id "1".
            userId = "1";
        }
        // A tenant with no admin link, or an id with no user row, ends in ServiceException.
        if(ObjectUtil.isNotEmpty(userId)){
            SysUser user = unityUserTelService.queryById(userId);
            if(ObjectUtil.isNotNull(user)){
                SsoUser ssoUser = SysUserUtil.convertToSsoUser(user);
                ssoUser.setSource(UserSysEnum.JCKJ.value);
                return LoginUtil.genereateRpcAccessToken(ssoUser);
            }
        }
        throw new ServiceException("信息有误，请联系管理员！");
    }

}
