package com.garralin.jckj.biz.service.dev.base;

import com.garralin.jckj.biz.entity.SysUser;

/**
 * 用户手机接口
 */
public interface IUserTelService extends IUserType {
    /**
     * 手机号脱敏
     */
    void encrypt(String phone);

    /**
     * 批量解密
     */
    void decrypt(String phone);
    /**
     * 查询人员，解密手机号
     * @param phone
     */
    SysUser query(String phone);

    /**
     * 按微信openId查询人员
     */
    SysUser queryByWx(String openId);

    /**
     * 按id查询人员
     */
    SysUser queryById(String id);
}
