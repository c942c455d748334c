package com.garralin.platform.gac.res3.sdk.core;

import org.springframework.util.MultiValueMap;

/**
 * Stand-in for the Res3 SDK core's hook that adds headers and parameters (e.g. the Bearer token) to the SDK's
 * calls of the platform's resource services.
 */
public interface Res3RequestParamProvider {

    MultiValueMap<String, String> getHeaders();

    MultiValueMap<String, Object> getParams();
}
