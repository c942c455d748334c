/*
 * Runs a WeChat QR-code login keyed by a random state string. wxLogin builds the QR-connect URL
 * and marks the state ready in Redis. wxCallback trades the returned code for an openid and either
 * logs in the bound platform user or caches the WeChat profile under that state. wxBindUser then
 * uses that cached profile plus an SMS code to link, or register, an account by phone, while the
 * page polls wxLoginStatus with the same state. Logged-in users link a WeChat identity through
 * wxBindCallback and drop it through wxUnbindUser, and every Redis entry written here expires
 * after five minutes.
 */
package com.garralin.jckj.biz.service.login.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.BooleanUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.URLUtil;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.base.support.Pair;
import com.garralin.jckj.biz.entity.SysImage;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserRegister;
import com.garralin.jckj.biz.enums.UserSysEnum;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserService;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserTelService;
import com.garralin.jckj.biz.service.login.ISmsCaptchaService;
import com.garralin.jckj.biz.service.login.IWxLoginService;
import com.garralin.jckj.biz.service.sys.SysImageService;
import com.garralin.jckj.biz.service.sys.SysUserRegisterService;
import com.garralin.jckj.biz.util.LoginUtil;
import com.garralin.jckj.biz.util.PasswordUtil;
import com.garralin.jckj.biz.util.SysUserUtil;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.CommonLoginUserUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class WxLoginServiceImpl implements IWxLoginService {

    private static final Logger log = LoggerFactory.getLogger(WxLoginServiceImpl.class);

    /**
     * WeChat open-platform endpoints; ACCESS_TOKEN, USER_INFO and QR_CONNECT end with '?' so a
     * built query string can be appended directly.
     */
    private static String WX_BASE_URL = "https://api.weixin.qq.com";
    private static String QR_CONNECT = "https://open.weixin.qq.com/connect/qrconnect?";
    private static String ACCESS_TOKEN = WX_BASE_URL + "/sns/oauth2/access_token?";
    private static String USER_INFO = WX_BASE_URL + "/sns/userinfo?";
    /**
     * Lifetime in seconds (5 * 60 = 300) of every Redis entry this class writes, both status and
     * cached profile.
     */
    private static int TIMEOUT = 5 * 60;
    private static String WECHAT_PREFIX = "wechat:";
    /**
     * WECHAT_USER_PREFIX + state holds the raw userinfo JSON between a not-bound callback and
     * wxBindUser; WECHAT_TOKEN_PREFIX + state holds the status string returned by wxLoginStatus.
     */
    private static String WECHAT_USER_PREFIX = WECHAT_PREFIX + "user:";
    private static String WECHAT_TOKEN_PREFIX = WECHAT_PREFIX + "token:";

    /**
     * The empty defaults let the bean start without WeChat settings; requests are then sent with
     * an empty appid and secret.
     */
    @Value("${wechat.appid:}")
    private String appId;

    @Value("${wechat.appsecret:}")
    private String appSecret;

    /**
     * Return address used by wxLogin when the caller passes none.
     */
    @Value("${wechat.callback-url:}")
    private String callbackUrl;

    @Autowired
    private PasswordUtil passwordUtil;

    @Autowired
    private SysImageService sysImageService;

    @Resource
    private IUnityUserService sysUserService;

    @Autowired
    private ISmsCaptchaService smsCaptchaService;

    @Autowired
    private IUnityUserTelService unityUserTelService;

    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    @Autowired
    private SysUserRegisterService sysUserRegisterService;

    /**
     * The state is a fresh 32-character dashless UUID, stored as ready for 300 seconds so polling
     * can report it until it expires. The URL-encoded return address is appended directly after
     * the built query string, and the URL ends with #wechat_redirect.
     */
    @Override
    public String wxLogin(String back) throws UnsupportedEncodingException {
        if(ObjectUtil.isEmpty(back)){
            back = callbackUrl;
        }
        String state = IdUtil.simpleUUID();
        Map<String, Object> data = new HashMap<>();
        data.put("state", state);
        data.put("appid", appId);
        data.put("scope", "snsapi_login");
        data.put("response_type", "code");
        data.put("redirect_uri", "");
        redisTemplate.opsForValue().set(WECHAT_TOKEN_PREFIX + state, "ready", TIMEOUT, TimeUnit.SECONDS);
        return QR_CONNECT + URLUtil.buildQuery(data, StandardCharsets.UTF_8) + URLEncoder.encode(back, "UTF-8") + "#wechat_redirect" ;
    }

    /**
     * An empty code or a failed token exchange ends in the generic login-failed exception. An
     * openid that maps to a platform user turns the state to confirm and returns an SSO access
     * token. Otherwise the method always throws the not-bound exception. Before throwing, unless
     * saveTmp is explicitly false (null counts as true), it fetches the WeChat profile and caches
     * it under a non-empty state so wxBindUser can finish. A profile already cached for the state
     * is kept, so a repeated callback makes no second userinfo call.
     */
    @Override
    public RpcAccessToken wxCallback(String code, String state, Boolean saveTmp) {
        if(ObjectUtil.isNotEmpty(code)){
            Pair<String, String> data = getWxAccessToken(code);
            if(ObjectUtil.isNotEmpty(data)){
                SysUser user = unityUserTelService.queryByWx(data.getKey());
                if(ObjectUtil.isEmpty(user)){
                    if(!BooleanUtil.isFalse(saveTmp)) {
                        if(ObjectUtil.isNotEmpty(state)) {
                            if (!redisTemplate.hasKey(WECHAT_USER_PREFIX + state)) {
                                String wxUser = getWxUserInfo(data.getValue(), data.getKey());
                                redisTemplate.opsForValue().set(WECHAT_USER_PREFIX + state, wxUser, TIMEOUT, TimeUnit.SECONDS);
                            }
                        }
                    }
                    throw new ServiceException("该微信未绑定平台账号");
                }else{
                    SsoUser ssoUser = SysUserUtil.convertToSsoUser(user);
                    ssoUser.setSource(UserSysEnum.JCKJ.value);
                    // Setting confirm is what lets the page polling wxLoginStatus with this state
                    // see that the login finished.
                    redisTemplate.opsForValue().set(WECHAT_TOKEN_PREFIX + state, "confirm", TIMEOUT, TimeUnit.SECONDS);
                    return LoginUtil.genereateRpcAccessToken(ssoUser);
                }
            }
        }
        throw new ServiceException("微信登录失效/登录失败");
    }

    /**
     * Returns ready after wxLogin, confirm after a successful callback or binding, and invalid
     * once the 300-second entry has expired or was never written.
     */
    @Override
    public String wxLoginStatus(String state) {
        if(redisTemplate.hasKey(WECHAT_TOKEN_PREFIX + state)){
            return redisTemplate.opsForValue().get(WECHAT_TOKEN_PREFIX + state);
        }
        return "invalid";
    }

    /**
     * Completes a login that failed as not bound. It checks the SMS code and reads the cached
     * profile for the state. Then it either registers a new user for the phone from that profile
     * or attaches the profile to an existing user that has no openid. Finally it logs that user
     * in. A phone whose user already has an openid is rejected.
     */
    @Override
    public RpcAccessToken wxBindUser(String state, String tel, String uid, String code) {
        // 验证码只能绑定收到它的手机号
        if (!ISmsCaptchaService.isIssuedFor(uid, tel)) {
            throw new ServiceException("无效的验证码");
        }
        // The pair's key is the pass flag and its value the message thrown when it fails.
        Pair<Boolean, String> pair = smsCaptchaService.validateCaptcha(uid, code, true);
        if(!pair.getKey()){
            throw new ServiceException(pair.getValue());
        }
        String data = redisTemplate.opsForValue().get(WECHAT_USER_PREFIX + state);
        // A missing or expired profile means the scan must start over, so both keys for the state
        // are removed before failing.
        if(ObjectUtil.isEmpty(data)){
            redisTemplate.delete(WECHAT_USER_PREFIX + state);
            redisTemplate.delete(WECHAT_TOKEN_PREFIX + state);
            throw new ServiceException("未找到微信扫码登录信息，请重新扫码登录");
        }
        JSONObject wxUser = JSONUtil.parseObj(data);
        // Field names follow WeChat's userinfo JSON.
        int sex = wxUser.getInt("sex");
        String openId = wxUser.getStr("openid");
        String nickname = wxUser.getStr("nickname");
        String headImg = wxUser.getStr("headimgurl");

        SysUser sysUser = unityUserTelService.query(tel);
        if(ObjectUtil.isEmpty(sysUser)){
            SysUserRegister user = new SysUserRegister();
            // Initial password and salt are derived from the phone number; the pair's key is the
            // stored password and its value the salt.
            Pair<String, String> pwd = passwordUtil.getDatabasePassword(passwordUtil.getInitRealPassrowd(false, tel), null, passwordUtil.getDbEncryptMethod(null),false);
            user.setKind(2);
            user.setSex(sex);
            user.setTel(tel);
            user.setName(tel);
            user.setNoNeedAudit(true);
            user.setNoCheckCode(true);
            user.setSalt(pwd.getValue());
            user.setPassword(pwd.getKey());
            user.setSource(UserSysEnum.JCKJ.value);
            // The default display name takes characters 7 to 10 of tel, the last four digits of an
            // 11-digit number, so tel needs at least 11 characters; a non-empty nickname replaces
            // it below.
            user.setAname("用户" + tel.substring(7, 11));
            user.setWxUser(data);
            user.setWxOpenId(openId);

            if(ObjectUtil.isNotEmpty(nickname)){
                user.setAname(nickname);
            }

            // The avatar is downloaded and saved as a type-3 image before registration so its id
            // can be put on the new user.
            if(ObjectUtil.isNotEmpty(headImg)){
                SysImage sysImage = new SysImage();
                sysImage.setType(3);
                sysImage.setObjectid(user.getId());
                sysImage.setImage(HttpUtil.downloadBytes(headImg));
                sysImageService.saveOrUpdate(sysImage);
                user.setImgid(sysImage.getId());
            }

            sysUserRegisterService.registerUser(user);
            sysUser = new SysUser();
            // The true argument makes property names match case-insensitively; the copy gives the
            // shared login step below a SysUser to convert.
            BeanUtil.copyProperties(user, sysUser, true);
        }else{
            if(ObjectUtil.isEmpty(sysUser.getWxOpenId())){
                sysUser.setWxUser(data);
                sysUser.setWxOpenId(openId);
                sysUserService.saveOrUp(sysUser, null, false);
            }else{
                throw new ServiceException("该手机号已绑定微信号");
            }
        }

        // The cached profile is dropped once consumed, and confirm tells the polling page the
        // login succeeded.
        redisTemplate.delete(WECHAT_USER_PREFIX + state);
        redisTemplate.opsForValue().set(WECHAT_TOKEN_PREFIX + state, "confirm", TIMEOUT, TimeUnit.SECONDS);
        SsoUser ssoUser = SysUserUtil.convertToSsoUser(sysUser);
        ssoUser.setSource(UserSysEnum.JCKJ.value);
        return LoginUtil.genereateRpcAccessToken(ssoUser);
    }

    /**
     * 已登录用户扫码授权后，以 code 换取微信身份并绑定到当前用户
     */
    @Override
    public void wxBindCallback(String code) {
        // getWxAccessToken throws rather than returning null, so data is always set. An openid
        // already linked to any user is refused before the current user is loaded.
        Pair<String, String> data = getWxAccessToken(code);
        if(ObjectUtil.isNotEmpty(unityUserTelService.queryByWx(data.getKey()))){
            throw new ServiceException("该微信已绑定平台账号");
        }
        SysUser sysUser = sysUserService.query(CommonLoginUserUtil.getUserId());
        if(ObjectUtil.isEmpty(sysUser)){
            throw new ServiceException("用户未登录");
        }
        sysUser.setWxOpenId(data.getKey());
        // A fresh userinfo JSON fetched with the new access token is stored with the openid.
        sysUser.setWxUser(getWxUserInfo(data.getValue(), data.getKey()));
        sysUserService.saveOrUp(sysUser, null, false);
    }

    /**
     * 校验短信验证码后解除当前用户的微信绑定
     */
    @Override
    public void wxUnbindUser(String uid, String verifyCode) {
        // Only the captcha is checked here, with no phone match as in wxBindUser, before the
        // current user's WeChat fields are cleared.
        Pair<Boolean, String> pair = smsCaptchaService.validateCaptcha(uid, verifyCode, true);
        if(!pair.getKey()){
            throw new ServiceException(pair.getValue());
        }
        SysUser sysUser = sysUserService.query(CommonLoginUserUtil.getUserId());
        if(ObjectUtil.isEmpty(sysUser)){
            throw new ServiceException("用户未登录");
        }
        // Empty strings count as empty for the isEmpty check in wxBindUser, so this phone's user
        // can be linked to WeChat again later.
        sysUser.setWxOpenId("");
        sysUser.setWxUser("");
        sysUserService.saveOrUp(sysUser, null, false);
    }

    /**
     * Exchanges an authorization code for a pair of openid (key) and access token (value). A blank
     * response, or one lacking either field, is logged and becomes the generic login-failed
     * exception, so callers never receive null.
     */
    private Pair<String, String> getWxAccessToken(String code){
        Map<String, Object> data = new HashMap<>();
        data.put("appid", appId);
        data.put("secret", appSecret);
        data.put("code", code);
        data.put("grant_type", "authorization_code");
        String result = HttpUtil.get(ACCESS_TOKEN + URLUtil.buildQuery(data, StandardCharsets.UTF_8));
        if(ObjectUtil.isNotEmpty(result)){
            JSONObject res = JSONUtil.parseObj(result);
            if(ObjectUtil.isAllNotEmpty(res.getStr("openid"), res.getStr("access_token"))){
                return new Pair<>(res.getStr("openid"), res.getStr("access_token"));
            }
        }
        log.error("获取微信access_token失败");
        throw new ServiceException("微信登录失效/登录失败");
    }

    /**
     * Returns the raw Chinese-language userinfo JSON text unparsed; only an empty body is treated
     * as failure.
     */
    private String getWxUserInfo(String token, String openId){
        Map<String, Object> data = new HashMap<>();
        data.put("access_token", token);
        data.put("openid", openId);
        data.put("lang", "zh_CN");
        String result = HttpUtil.get(USER_INFO + URLUtil.buildQuery(data, StandardCharsets.UTF_8));
        if(ObjectUtil.isNotEmpty(result)){
            return result;
        }
        log.error("获取微信用户信息失败");
        throw new ServiceException("获取微信用户信息失败");
    }

}
