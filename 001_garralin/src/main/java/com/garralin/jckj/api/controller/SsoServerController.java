package com.garralin.jckj.api.controller;

import cn.dev33.satoken.context.SaHolder;
import cn.dev33.satoken.context.model.SaRequest;
import cn.dev33.satoken.sso.name.ApiName;
import cn.dev33.satoken.sso.processor.SaSsoServerProcessor;
import cn.dev33.satoken.sso.template.SaSsoServerTemplate;
import cn.dev33.satoken.util.SaResult;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.lang.Validator;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.garralin.jckj.component.AuthHandler;
import com.garralin.jckj.component.CacheHandler;
import com.garralin.jckj.config.AtlasConfig;
import com.garralin.jckj.service.BusinessFactory;
import com.garralin.jckj.service.SsoService;
import com.garralin.jckj.util.SmsUtil;
import com.garralin.po.Menu;
import com.garralin.po.SmsCode;
import com.garralin.po.User;
import com.garralin.sso.client.client.SsoClient;
import com.garralin.sso.client.rpc.RpcAccessToken;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;

@Api(tags = "atlas-sso-server相关接口")
@RestController
public class SsoServerController {

    private static final String deviceType = "web";
    /**
     * Client names accepted as login-page themes; any other or missing client value falls back to
     * the configured default theme.
     */
    private static final List<String> themes = ListUtil.of("flighthub", "onemap", "default", "webstore");

    @Resource
    private AtlasConfig atlasConfig;
    @Resource
    private BusinessFactory businessFactory;
    @Resource
    private CacheHandler cacheHandler;
    @Resource
    private AuthHandler authHandler;
    @Resource
    private SsoService ssoService;
    @Resource
    private SsoClient ssoClient;


    @ApiOperation("获取二维码id")
    @GetMapping("/sso/qrcode")
    public SaResult qrcode(@RequestParam(required = false) String uid) {
        // The optional uid is forwarded unchanged; ssoRequest separately accepts a uid parameter
        // for QR-code login.
        return SaResult.data(ssoService.getQrCode(uid));
    }

    @ApiOperation("发送短信验证码")
    @PostMapping("/sso/sms")
    public SaResult getSmsCode(@RequestParam String phone,
                               @RequestParam(required = false) String captchaVerifyParam,
                               @RequestParam(required = false) String sceneId,
                               @RequestParam(required = false, defaultValue = "true") Boolean checkUser) {
        Assert.state(Validator.isMobile(phone), "手机号格式有误");
        // Same checks as the app endpoint, except that the captcha here is verified before the
        // user check.
        if(StrUtil.isAllNotEmpty(captchaVerifyParam, sceneId)){
            SmsUtil.checkCaptcha(captchaVerifyParam, sceneId);
        }
        if(checkUser){
            ssoService.checkUser(phone);
        }
        ssoService.sendSmsCode(phone);
        return SaResult.ok();
    }

    @ApiOperation("用户注册")
    @PostMapping("/sso/register")
    public SaResult register(@RequestParam(required = false) String username,
                           @RequestParam(required = false) String alias,
                           @RequestParam(required = false) String org,
                           @RequestParam(required = false) String pwd,
                           @RequestParam String phone,
                           @RequestParam String verifyCode) {
        // SMS codes are cached under the phone number, so a missing entry is reported as an
        // expired code.
        SmsCode smsCode = cacheHandler.get(SmsCode.class, phone);
        if(smsCode == null){
            return SaResult.error("手机验证码已过期！");
        }
        // verifyCode is a required parameter, so equals is never called on null; a null cached
        // code simply fails the comparison.
        if(!verifyCode.equals(smsCode.getSmsCode())){
            return SaResult.error("手机验证码不正确！");
        }
        User user = new User();
        // The id is a random UUID without dashes, generated here rather than by the database.
        user.setId(IdUtil.fastSimpleUUID());
        user.setUsername(username);
        user.setAlias(alias);
        user.setPassword(pwd);
        user.setPhone(phone);
        businessFactory.insertUser(user);
        return SaResult.data(user);
    }




    /**
     * 处理所有SSO相关请求
     */
    @ApiOperation("sso相关,包含认证,登录,登出")
    @RequestMapping("/sso/*")
    public Object ssoRequest() {
        SaRequest req = SaHolder.getRequest();
        ApiName apiName = SaSsoServerProcessor.instance.ssoServerTemplate.apiName;
        // Only doLogin is intercepted, and the branches are tried in order, so SMS login wins when
        // phone, smsCode and pwd are all sent. A request matching none of them reaches the
        // library's own doLogin, which calls doLoginHandle.
        if(req.isPath(apiName.ssoDoLogin)){
            String phone = req.getParam("phone");
            String smsCode = req.getParam("smsCode");
            String pwd = req.getParam("pwd");
            String uid = req.getParam("uid");
            if(StrUtil.isAllNotEmpty(phone, smsCode)){
                return authHandler.doLoginBySmsCode(phone, smsCode, deviceType);
            }else if(StrUtil.isAllNotEmpty(phone, pwd)){
                return authHandler.doLoginByPhonePwd(phone, pwd, deviceType);
            }else if(StrUtil.isNotEmpty(uid)){
                return authHandler.doLoginByQrcode(uid, deviceType);
            }
        }
        return SaSsoServerProcessor.instance.dister();
    }

    @Autowired
    private void configSso(SaSsoServerTemplate ssoServerTemplate) {
        // 未登录的视图
        ssoServerTemplate.strategy.notLoginView = () -> {
            String client = SaHolder.getRequest().getParam("client");
            // Example: client=onemap renders onemap/login.html, while client=abc or no client uses
            // the configured default theme.
            String theme = themes.contains(client) ? client : atlasConfig.getDefaultTheme();

            Map<String, Object> model = new HashMap<>();
            // Reachable only through the default theme, since geowaycloud is not in themes; it
            // forwards to a static page instead of a template.
            if(theme.equals("geowaycloud")){
                return new ModelAndView("forward:/geowaycloud/index.html", model);
            }
            return new ModelAndView(theme + "/login.html", model);
        };
        // 登录处理函数
        ssoServerTemplate.strategy.doLoginHandle = (name, pwd) -> {
            // The password is passed as received, unlike the OAuth2 handler, which MD5-hashes it
            // first.
            return authHandler.doLoginByUserNamePwd(name, pwd, deviceType);
        };

        // 设置各消息类型的处理函数
        ssoServerTemplate.messageHolder.addHandle("userinfo", (ssoTemplate, message) -> {
            // Handlers read their arguments from the message by exact key names (loginId, isAdmin,
            // tenantId, User), so SSO clients must send those keys.
            return SaResult.data(ssoService.getSsoUser(message.get("loginId")));
        }).addHandle("tenantInfo", (ssoTemplate, message) -> {
            return SaResult.data(ssoService.getTenants(message.get("loginId"), message.get("isAdmin")));
        }).addHandle("saveUser", (ssoTemplate, message) -> {
            return ssoService.saveUser(message.get("User"));
        }).addHandle("restLogin", (ssoTemplate, message) -> {
            // restLogin receives the whole message instead of selected fields.
            return ssoService.restLogin(message);
        }).addHandle("menuInfo", (ssoTemplate, message) -> {
            return SaResult.data(getMenus(message.get("loginId"), message.get("tenantId")));
        }).addHandle("jckjToken", (ssoTemplate, message) -> {
            return SaResult.data(getJckjToken(message.get("loginId")));
        });

    }

    private RpcAccessToken getJckjToken(Object loginId){
        User user = businessFactory.findUserById(String.valueOf(loginId));
        Assert.notNull(user, "获取用户失败 : " + loginId);
        // Calls SsoClient with the user's username, the password returned by
        // BusinessFactory.getPwd, and a fresh random UUID as the third argument. An unknown
        // loginId fails the assertion above.
        return ssoClient.getAccessToken(user.getUsername(), businessFactory.getPwd(user), IdUtil.fastSimpleUUID(), null);
    }

    private List<Menu> getMenus(Object loginId, Object tenantId){
        // The client name comes from the current HTTP request, not from the message, so menuInfo
        // calls must carry a client parameter or they fail the assertion.
        String client = SaHolder.getRequest().getParam("client");
        Assert.notEmpty(client, "client信息为空");
        // tenantId is cast to String, so a non-String value in the message throws
        // ClassCastException, while a null passes through.
        return businessFactory.listMenus(client, String.valueOf(loginId), (String) tenantId);
    }



}
