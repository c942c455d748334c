package com.garralin.platform.gac.res3.sdk.core;

import lombok.Data;

/**
 * Stand-in for the Res3 SDK core's service provider of one resource SDK: it holds the provider of the calls'
 * headers and parameters. The stand-in SDKs answer without a call, so nothing reads it.
 */
@Data
public class Res3ServiceProvider {

    private Res3RequestParamProvider requestParamProvider;
}
