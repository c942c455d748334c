/*
 * Handles user self-registration. A request is checked for a taken account name or phone number,
 * stored with a review status, and turned into a real user either at once or when a reviewer
 * approves it. Both paths end in createUser, which copies the registration into a SysUser and
 * saves it through IUnityUserService; approval can also assign roles through SysUserRoleService.
 * The class-level @Transactional wraps each public call, so a runtime failure while creating the
 * user also undoes the saved registration or the status change.
 */
package com.garralin.jckj.biz.service.sys.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.BooleanUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.base.support.query.MPJQueryMapperUtil;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserRegister;
import com.garralin.jckj.biz.mapper.SysUserRegisterMapper;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserService;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserTelService;
import com.garralin.jckj.biz.service.sys.SysUserRegisterService;
import com.garralin.jckj.biz.service.sys.SysUserRoleService;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 用户注册 服务实现类。注册状态：0 待审核，1 审核通过，2 审核不通过；通过时以注册ID建立用户
 * </p>
 */
@Service
@Transactional
public class SysUserRegisterServiceImpl extends MPJBaseServiceImpl<SysUserRegisterMapper, SysUserRegister> implements SysUserRegisterService {

    /**
     * Values of the status column. Only STATUS_WAIT rows take part in the duplicate checks, and
     * audit accepts only STATUS_WAIT or a missing status.
     */
    private static final int STATUS_WAIT = 0;
    private static final int STATUS_PASS = 1;
    private static final int STATUS_REJECT = 2;

    @Autowired
    private IUnityUserService userService;
    @Autowired
    private IUnityUserTelService userTelService;
    @Autowired
    private SysUserRoleService sysUserRoleService;

    /**
     * 已有该账号的用户或待审核的注册时为 true
     */
    @Override
    public Boolean checkAccoutRepeat(String account) throws Exception {
        // Registrations in status 1 or 2 are not counted by the second query.
        return userService.queryByName(account) != null
                || this.count(Wrappers.lambdaQuery(SysUserRegister.class).eq(SysUserRegister::getName, account).eq(SysUserRegister::getStatus, STATUS_WAIT)) > 0;
    }

    /**
     * 已有该手机号的用户或待审核的注册时为 true
     */
    @Override
    public Boolean checkTelRepeat(String tel) throws Exception {
        // Same rule as the account check, applied to the phone number through
        // IUnityUserTelService.
        return userTelService.query(tel) != null
                || this.count(Wrappers.lambdaQuery(SysUserRegister.class).eq(SysUserRegister::getTel, tel).eq(SysUserRegister::getStatus, STATUS_WAIT)) > 0;
    }

    /**
     * 保存注册信息；noNeedAudit 时直接建立用户
     */
    @Override
    public Boolean registerUser(SysUserRegister model) {
        try {
            if (checkAccoutRepeat(model.getName())) {
                throw new ServiceException("账号【" + model.getName() + "】已存在！");
            }
            // The phone check is skipped when noCheckTel is true or no phone number was given.
            if (!BooleanUtil.isTrue(model.getNoCheckTel()) && StrUtil.isNotBlank(model.getTel()) && checkTelRepeat(model.getTel())) {
                throw new ServiceException("手机号【" + model.getTel() + "】已注册！");
            }
        } catch (ServiceException e) {
            // A ServiceException is rethrown unchanged so its message reaches the caller; other
            // exceptions from the lookups are wrapped.
            throw e;
        } catch (Exception e) {
            throw new ServiceException(e);
        }
        // BooleanUtil.isTrue treats null as false, so a missing flag means the registration waits
        // for review.
        boolean noNeedAudit = BooleanUtil.isTrue(model.getNoNeedAudit());
        model.setStatus(noNeedAudit ? STATUS_PASS : STATUS_WAIT);
        // The registration is saved before createUser, so model carries its id into the user. In
        // the no-audit case, both rows commit or roll back together.
        this.save(model);
        if (noNeedAudit) {
            createUser(model);
        }
        return true;
    }

    @Override
    public IPage<SysUserRegister> queryPage(String filterParam, int pageNo, int pageSize, String systemKey, Integer status) throws Exception {
        // The filter expression comes first, then the optional systemKey and status conditions; a
        // blank systemKey or a null status adds no condition. The newest registrations come first.
        MPJLambdaWrapper<SysUserRegister> queryWrapper = new MPJQueryMapperUtil<SysUserRegister>().queryMapper(StrUtil.nullToEmpty(filterParam), SysUserRegister.class);
        queryWrapper.eq(StrUtil.isNotBlank(systemKey), SysUserRegister::getSystemKey, systemKey);
        queryWrapper.eq(status != null, SysUserRegister::getStatus, status);
        queryWrapper.orderByDesc(SysUserRegister::getCreatetime);
        // MyBatis-Plus pages start at 1, so pageNo 1 returns the first pageSize rows.
        return this.page(new Page<>(pageNo, pageSize), queryWrapper);
    }

    @Override
    public List<SysUserRegister> queryList(String systemKey) throws Exception {
        // A blank systemKey returns every registration, newest first.
        return this.list(Wrappers.lambdaQuery(SysUserRegister.class)
                .eq(StrUtil.isNotBlank(systemKey), SysUserRegister::getSystemKey, systemKey)
                .orderByDesc(SysUserRegister::getCreatetime));
    }

    /**
     * 审核通过时建立用户并赋予所选角色(roleIds 逗号分隔)
     */
    @Override
    public Boolean audit(String auditUserId, String registerId, Boolean pass, String auditOpinion, String roleIds) throws Exception {
        SysUserRegister register = this.getById(registerId);
        if (register == null) {
            throw new ServiceException("注册信息未找到");
        }
        // A null status is treated as pending, so such a row can still be audited; any other
        // non-zero status is refused.
        if (register.getStatus() != null && register.getStatus() != STATUS_WAIT) {
            throw new ServiceException("该注册已审核");
        }
        // A null pass counts as a rejection.
        register.setStatus(BooleanUtil.isTrue(pass) ? STATUS_PASS : STATUS_REJECT);
        register.setAuditUserId(auditUserId);
        register.setAuditOpinion(auditOpinion);
        // The status is written before the user is created; if creation or role assignment throws
        // a runtime exception, the transaction rolls back this update too.
        this.updateById(register);
        if (BooleanUtil.isTrue(pass)) {
            SysUser user = createUser(register);
            if (StrUtil.isNotBlank(roleIds)) {
                // "r1,r2" becomes [r1, r2], and updateUserRole replaces all of the new user's
                // roles with these.
                sysUserRoleService.updateUserRole(user.getId(), Arrays.asList(roleIds.split(",")));
            }
        }
        return true;
    }

    /**
     * 以注册信息(同一ID、账号、口令)建立用户；realPwd 为初始口令时登录后需修改
     */
    private SysUser createUser(SysUserRegister register) {
        SysUser user = new SysUser();
        // All same-named properties are copied except status and createtime, so those two are not
        // taken from the registration.
        BeanUtil.copyProperties(register, user, "status", "createtime");
        user.setResetPassword(register.getRealPwd());
        // Returns the same object that was passed to saveOrUp, whose id was copied from the
        // registration.
        userService.saveOrUp(user, null, false);
        return user;
    }
}
