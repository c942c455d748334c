package com.garralin.jckj.biz.gtdc.service;

import com.garralin.landteam.gac.oauth2.mini.sub.GacOauth2UserInfo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Service;

/**
 * 国土调查云登入后的定制处理，各部署按需覆盖
 */
@Service
public class GtdcCustomService {

    /**
     * 定制登入跳转
     * @param userInfo 平台用户信息
     * @param request  请求
     * @param response 响应（可为空）
     * @return 跳转地址；null 时走默认流程
     */
    public String custom(GacOauth2UserInfo userInfo, HttpServletRequest request, HttpServletResponse response) {
        return null;
    }
}
