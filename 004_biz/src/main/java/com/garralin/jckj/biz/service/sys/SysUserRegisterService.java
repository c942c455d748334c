package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.entity.SysUserRegister;

import java.util.List;

/**
 * Handles self-registration: tel and account checks, registration, paged listing and audit. All of
 * these return boxed Boolean values, so callers should not unbox them blindly. Audit takes the
 * auditor, the pass decision, the opinion and the roles to apply on approval.
 */
public interface SysUserRegisterService extends IService<SysUserRegister> {

    /**
     * 验证账号重复
     *
     * @param account 账号
     * @return 返回结果
     * @throws Exception 异常
     */
    Boolean checkAccoutRepeat(String account) throws Exception;

    /**
     * 验证手机号重复
     *
     * @param tel 手机号
     * @return 返回结果
     * @throws Exception 异常
     */
    Boolean checkTelRepeat(String tel) throws Exception;

    /**
     * 用户注册
     *
     * @param model 注册用户实体
     * @return 返回结果
     */
    Boolean registerUser(SysUserRegister model);

    /**
     * 查询注册用户列表
     *
     * @param filterParam 查询参数
     * @param pageNo      页码
     * @param pageSize    分页大小
     * @param systemKey   系统类型
     * @param status      状态
     * @return 查询结果
     * @throws Exception 异常
     */
    IPage<SysUserRegister> queryPage(String filterParam, int pageNo, int pageSize, String systemKey, Integer status) throws Exception;

    /**
     * 获取注册用户列表
     *
     * @param systemKey 系统类型
     * @return 查询结果
     * @throws Exception 异常
     */
    List<SysUserRegister> queryList(String systemKey) throws Exception;

    /**
     * 审核用户注册
     *
     * @param auditUserId     审核人ID
     * @param registerId      注册用户ID
     * @param pass            是否通过
     * @param auditOpinion    审核意见
     * @param roleIds         角色
     * @return 审核结果
     * @throws Exception 异常
     */
    Boolean audit(String auditUserId, String registerId, Boolean pass, String auditOpinion, String roleIds) throws Exception;
}
