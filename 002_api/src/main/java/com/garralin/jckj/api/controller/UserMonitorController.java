/*
 * Serves GET endpoints under /usermonitor that do no work of their own: each passes its request to
 * forwardPath, which cuts everything up to and including /usermonitor from the request URI and
 * forwards inside the server to what remains. When the monitor-only-range setting is false and the
 * caller is neither super admin nor tenant admin, a tenant access token is fetched first. It is
 * stored in the session, appended to the forwarded path, and passed to removeSsoRt once forwarding
 * ends.
 */
package com.garralin.jckj.api.controller;

import cn.hutool.core.util.ObjectUtil;

import com.garralin.jckj.biz.config.SyncDataProperties;
import com.garralin.jckj.biz.local.service.open.SignService;
import com.garralin.jckj.biz.util.LoginUtil;
import com.garralin.jckj.biz.util.TenantUtil;
import com.garralin.sso.client.enums.RoleLevelEnum;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.util.SessionUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 用户监控相关接口
 * </p>
 *
 */
@Api(tags = "用户监控相关接口")
@RestController
@RequestMapping("/usermonitor")
public class UserMonitorController {
    /**
     * Marker searched for in the request URI; the forward target is the text after its first
     * occurrence.
     */
    public static final String USER_MONITOR_KEY = "/usermonitor";

    @Autowired
    private SyncDataProperties syncDataProperties;

    @Autowired
    private SignService signService;

    @ApiOperation("用户统计")
    @GetMapping("/user/queryCount")
    public void userCount(HttpServletRequest request, HttpServletResponse response) throws Exception {
        forwardPath(request, response);
    }

    @ApiOperation("应用统计")
    @GetMapping("/system/queryCount")
    public void systemCount(HttpServletRequest request, HttpServletResponse response) throws Exception {
        forwardPath(request, response);
    }

    @ApiOperation("部门统计")
    @GetMapping("/organization/queryCount")
    public void organCount(HttpServletRequest request, HttpServletResponse response) throws Exception {
        forwardPath(request, response);
    }

    @ApiOperation("角色统计")
    @GetMapping("/role/queryCount")
    public void roleCount(HttpServletRequest request, HttpServletResponse response) throws Exception {
        forwardPath(request, response);
    }

    @ApiOperation("日志分页查询")
    @GetMapping("/syslog/queryPage")
    public void syslogQueryPage(HttpServletRequest request, HttpServletResponse response
            , @RequestParam(name = "filterParam", required = false) String filterParam
            , @RequestParam(value = "page", required = true) Integer page
            , @RequestParam(value = "size", required = true) Integer size) throws Exception {
        // page and size are required, so Spring rejects a request lacking either before this
        // forward runs.
        forwardPath(request, response);
    }

    @ApiOperation("活跃度统计")
    @GetMapping("/syslog/statisticLoginLog/{type}")
    public void statisticLoginLog(HttpServletRequest request, HttpServletResponse response, @PathVariable("type") String type) throws Exception {
        forwardPath(request, response);
    }

    @ApiOperation("活跃度导出")
    @GetMapping("/syslog/exportLoginLog/{type}")
    public void exportLoginLog(HttpServletRequest request, HttpServletResponse response, @PathVariable("type") String type) throws Exception {
        forwardPath(request, response);
    }

    private void forwardPath(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String original = request.getRequestURI();
        // For example, "/ctx/usermonitor/user/queryCount" becomes "/user/queryCount", so any
        // context path before the marker is dropped too.
        String path = original.substring(original.indexOf(USER_MONITOR_KEY) + USER_MONITOR_KEY.length());
        //非授予管理人员全量查看数据权限，超级和租户管理员除外
        if (!syncDataProperties.isBizManageMonitorOnlyRange()) {
            // The caller's level comes from the current login and decides whether the token path
            // below is taken.
            RoleLevelEnum roleLevel = LoginUtil.getUserLevel();
            if (!ObjectUtil.contains(Arrays.asList(RoleLevelEnum.superAdmin, RoleLevelEnum.tenantAdmin), roleLevel)) {
                // Declared outside the try so the finally block can reach it; if
                // getTenantAccessToken throws, null is what gets passed on.
                RpcAccessToken token = null;
                try {
                    token = signService.getTenantAccessToken(TenantUtil.getTenantId());
                    SessionUtils.setAccessToken(request, token);
                    // For example, "/user/queryCount" becomes "/user/queryCount?tmp=true&token="
                    // followed by the token string.
                    path += "?tmp=true&token=" + token.getAccessToken();
                    request.getRequestDispatcher(path).forward(request, response);
                } finally {
                    // Runs whether the forward completes or throws, so the fetched token is always
                    // handed back.
                    signService.removeSsoRt(token);
                }
                // Returning here stops the request from being forwarded a second time by the last
                // line.
                return;
            }
        }
        // Admins, or every caller when the setting is true, are forwarded with the stripped path
        // only.
        request.getRequestDispatcher(path).forward(request, response);
    }
}
