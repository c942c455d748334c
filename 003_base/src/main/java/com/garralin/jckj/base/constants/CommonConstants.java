package com.garralin.jckj.base.constants;

/**
 * Keys and values of the JSON replies: those ResponseDataBase writes, and the NEEDLOGIN status of a refused token.
 */
public abstract class CommonConstants
{
    public final static String RESPONSE_STATUS_OK = "OK";
    public final static String RESPONSE_STATUS_FAILURE = "FAILURE";
    public final static String RESPONSE_STATUS_LOGINOUT = "NEEDLOGIN";
    public final static String STAUTS = "status";
    public final static String CODE = "code";
    public final static String MESSAGE = "message";
    public final static int STATUS_SUCCESS = 200;
    public final static int STATUS_FALL = 1000;
}
