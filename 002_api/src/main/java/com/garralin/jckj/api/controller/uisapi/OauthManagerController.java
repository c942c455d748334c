/*
 * Issues access tokens to outside callers in UIS 1.0 style. accesstokenFromPlatform checks the
 * username and the password, converted by passwordUtil according to password_type (md5 by
 * default), with unityLoginService. On success it reuses an access token already held in the
 * session for that user id, or else requests one from the SSO server through
 * Oauth2Utils.getAccessTokenBySms. Either token is flattened into a map by generateResult.
 * sessionLogout revokes the given token on the SSO server.
 */
package com.garralin.jckj.api.controller.uisapi;

import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.service.dev.unity.IUnityLoginService;
import com.garralin.jckj.biz.util.PasswordUtil;
import com.garralin.sso.client.annotation.OpLog;
import com.garralin.sso.client.enums.OpTypeEnum;
import com.garralin.sso.client.provider.RpcClientInfoProvider;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.session.SessionAccessToken;
import com.garralin.sso.client.util.Oauth2Utils;
import com.garralin.sso.client.util.SessionUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags ="仿UIS1.0对外登录授权接口")
@RestController
@RequestMapping(value = "/manager/Oauth")
public class OauthManagerController {

    /**
     * Read from sso.app.id and sso.app.secret; the token request below uses these rather than the
     * app id and secret from rpcClientInfoProvider.
     */
    @Value("${sso.app.id}")
    private String appId;
    @Value("${sso.app.secret}")
    private String appSecret;

    @Autowired
    private RpcClientInfoProvider rpcClientInfoProvider;

    @Autowired
    private IUnityLoginService unityLoginService;

    @Autowired
    private PasswordUtil passwordUtil;


    /**
     *  调用sso方式的登陆
     */
    @ApiOperation("登录系统获取授权")
    @OpLog(name = "登录系统获取授权", opType = OpTypeEnum.login)
    @RequestMapping(value = {"/accesstoken","/accesstokenFromPlatform"}, method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase accesstokenFromPlatform(HttpServletRequest request,
                                         @RequestParam String appkey,@RequestParam  String grant_type,@RequestParam  String username, @RequestParam  String password
    , @RequestParam(value = "tel",required = false,defaultValue = "") String tel
    , @RequestParam(value = "password_type",required = true,defaultValue = "md5") String password_type) {

        Result<SsoUser> result = unityLoginService.login(username, passwordUtil.getTargetPassword(password, password_type));
        // A null result is treated as a failed login and answered with the fixed account-password
        // mismatch message.
        if(result!=null&&result.isSuccess()){
            ResponseDataBase responseDataBase =new ResponseDataBase();
            // A token already held in the session for this user id is returned as is, so no new
            // request reaches the SSO server. It is passed to generateResult like a fresh token.
            SessionAccessToken accessToken = SessionUtils.getAccessTokenByUserId(request,result.getData().getId());
            if(accessToken != null){
                responseDataBase.put("data",generateResult(accessToken));
                return responseDataBase;
            }
            // The password is converted again here because the parameter still holds the raw
            // value; the earlier conversion was passed straight to login and not stored.
            password =  passwordUtil.getTargetPassword(password, password_type);
            Result<RpcAccessToken> userResult = Oauth2Utils.getAccessTokenBySms(rpcClientInfoProvider.getRpcClientInfo().getServerUrl(),
                    appId, appSecret, username,password,tel);
            // A failure from the SSO server is answered with its message, even though the local
            // login above succeeded.
            if(!userResult.isSuccess()){
                return ResponseDataBase.error(userResult.getMessage());
            }else{
                responseDataBase.put("data",generateResult(userResult.getData()));
                return responseDataBase;
            }

        }else{
            return ResponseDataBase.error(result==null?"账号密码不匹配":result.getMessage());
        }
    }

    @ApiOperation(value = "单点登出")
    @OpLog(name = "单点登录退出", opType = OpTypeEnum.loginout)
    @RequestMapping(value = "/sessionLogout", method = {RequestMethod.GET,RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase sessionLogout(@RequestParam Map<String, String> map, HttpServletRequest request) {
        // token is null if the parameter is absent, and it is passed to the revoke call as is.
        String token = map.get("token");
        Result<RpcAccessToken> result=Oauth2Utils.revokeAccessToken(
                rpcClientInfoProvider.getRpcClientInfo().getServerUrl(),
                token);
        if(!result.isSuccess()){
           return ResponseDataBase.error(result.getMessage());
        }
        return ResponseDataBase.ok();
    }


    /**
     * A null token yields an empty map, so "data" is {} rather than an error. Otherwise the keys
     * are userid, username (the login name), rname (the user name), access_token and expires_in.
     */
    private Map<String,Object> generateResult(RpcAccessToken rpcAccessToken){
        Map<String,Object> params = new HashMap<>();
        if(rpcAccessToken != null){
            params.put("userid",rpcAccessToken.getUser().getId());
            params.put("username",rpcAccessToken.getUser().getLoginName());
            params.put("rname",rpcAccessToken.getUser().getUserName());
            params.put("access_token",rpcAccessToken.getAccessToken());
            params.put("expires_in",rpcAccessToken.getExpiresIn());
        }
        return params;
    }
}
