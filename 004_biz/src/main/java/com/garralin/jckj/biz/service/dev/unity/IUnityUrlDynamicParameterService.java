/*
 * Contract for a single entry point that rewrites a URL.
 */
package com.garralin.jckj.biz.service.dev.unity;

public interface IUnityUrlDynamicParameterService {
    String replace(String url);
}
