/*
 * Exposes /calogin/rest/calogin, which checks a CA certificate login by passing the usercert and
 * oauthname parameters to ICaLoginService.checkLogin and returning its ResponseDataBase. Unlike
 * the other login controllers, failures are rethrown as a ServiceException carrying the original
 * message instead of being wrapped into an error response.
 */
package com.garralin.jckj.api.controller;

import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.biz.annotation.OpLog;
import com.garralin.jckj.biz.annotation.OpLog.OpType;
import com.garralin.jckj.biz.service.login.ICaLoginService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "北京Ca证书登录")
@RestController
@RequestMapping("/calogin")
public class CaLoginController {

    /**
     * Injected by field with package visibility, unlike the private fields in the other
     * controllers.
     */
    @Autowired
    ICaLoginService caLoginService;

    @ApiOperation("Ca登陆验证接口")
    @OpLog(name = "ca登录", opType = OpType.login)
    @RequestMapping(value = "/rest/calogin", method = {RequestMethod.GET, RequestMethod.POST}, produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
    @ResponseBody
    public ResponseDataBase restLogin(HttpServletRequest request,
                                      @RequestParam("usercert") String userCert,
                                      @RequestParam("oauthname") String oauthName
    ) {
        // Overwritten by the service result on success; on failure nothing is returned because the
        // method throws.
        ResponseDataBase response = new ResponseDataBase();
        try {
            response = caLoginService.checkLogin(userCert,oauthName);
        }catch (Exception ex){
            // Only the original message is carried over into the new ServiceException.
            throw new ServiceException(ex.getMessage());
        }
        return  response;
    }
}
