/*
 * Replaces the {{xzqCode}} and {{xzqName}} placeholders in a URL with the region code and region
 * name of the current SSO login user.
 */
package com.garralin.jckj.biz.service.dev.base.impl;

import com.garralin.jckj.biz.service.dev.base.IUrlDynamicParameterService;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.CommonLoginUserUtil;

import org.springframework.stereotype.Service;

@Service
public class UrlDynamicParameterServiceImpl implements IUrlDynamicParameterService {
    @Override
    public String replace(String url) {
        String xzqCodeParam = "{{xzqCode}}";
        String xzqNameParam = "{{xzqName}}";
        SsoUser ssoUser = CommonLoginUserUtil.getUser();
        // With no logged-in user the URL comes back unchanged, placeholders included.
        if (ssoUser != null) {
            // String.replace swaps every literal occurrence, so "/m?a={{xzqCode}}&b={{xzqCode}}"
            // gets the user's region code in both spots.
            url = url.replace(xzqCodeParam, ssoUser.getRegionCode());
            url = url.replace(xzqNameParam, ssoUser.getRegionName());
        }
        return url;
    }
}
