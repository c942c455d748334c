package com.garralin.jckj.base.constants;

/**
 * <p>
 * <b>Class Name: </b>KeyConstants<br/>
 * <b>Description: </b>常量key <br/>
 */
public abstract class KeyConstants {


    //区域编码
    public final static String KEY_REGION_CODE = "REGION_CODE";

    //系统名称
    public final static String KEY_SYSTITLE = "KEY_SYSTITLE";

    //图像接口服务
    public final static String IME_SERVER = "IME_SERVER";

    //zabbix 服务地址
    public final static String ZABBIX_SERVER = "ZABBIX_SERVER";

    //zabbix 管理员账号
    public final static String ZABBIX_USER = "ZABBIX_USER";

    //zabbix 管理员密码
    public final static String ZABBIX_PASSWORD = "ZABBIX_PASSWORD";

    //zabbix 地图id
    public final static String ZABBIX_MAPID = "ZABBIX_MAPID";

    //redis qr前缀
    public final static String REDIS_QR_PREFIX = "QR_";

}
