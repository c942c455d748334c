/*
 * Holds what an authorization code stands for: the TGT it was issued under, the logout-notify flag
 * and the redirect address.
 */
package com.garralin.sso.server.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 授权码内容
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CodeContent {
    private String tgt;
    /**
     * 是否在登出时通知客户端
     */
    private boolean sendLogoutRequest;
    private String redirectUri;
}
