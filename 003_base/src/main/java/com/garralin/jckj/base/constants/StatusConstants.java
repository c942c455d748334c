package com.garralin.jckj.base.constants;

/**
 * <p>
 * <b>Class Name: </b>StatusConstants<br/>
 * <b>Description: </b>接口状态码 <br/>
 */
public class StatusConstants {
    /**
     * 操作成功
     */
    public static final int SUCCESS = 200;
    /**
     * 操作失败
     */
    public static final int FAILURE = 1000;

    /**
     * 未登录
     */
    public static final int NOLOGIN = 1001;

    /**
     * 未鉴权
     */
    public static final int NOPERMISSON = 1002;


}
