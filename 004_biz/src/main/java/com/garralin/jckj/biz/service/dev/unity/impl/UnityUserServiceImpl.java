/*
 * User operations are forwarded one-to-one to the IUserService from the inherited getService(),
 * called afresh in each method, with no fields, checks or conversions in between. Results,
 * including null users and Boolean values, come back exactly as the delegate gives them. The only
 * checked exception surfaced is the one declared by the phone-based changePassword. Each
 * IUserService method needs a matching method here, overloads included.
 */
package com.garralin.jckj.biz.service.dev.unity.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.service.dev.base.IUserService;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserService;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 统一用户服务实现，每次调用转发给当前用户体系的实现
 */
@Service
public class UnityUserServiceImpl extends UnityBaseImpl<IUserService> implements IUnityUserService {

    @Override
    public Boolean isSync() {
        // This is a boxed Boolean: a null from the delegate reaches callers unchanged, so unboxing
        // it at the call site would throw.
        return getService().isSync();
    }

    @Override
    public void saveOrUp(SysUser user, MultipartFile photoFile, boolean deletePhoto) {
        getService().saveOrUp(user, photoFile, deletePhoto);
    }

    @Override
    public void batchSave(List<SysUser> userList) {
        getService().batchSave(userList);
    }

    @Override
    public SysUser query(String userId) {
        return getService().query(userId);
    }

    @Override
    public List<SysUser> query(List<String> userIds) {
        return getService().query(userIds);
    }

    @Override
    public List<SysUser> queryList(String filterParam) {
        return getService().queryList(filterParam);
    }

    @Override
    public List<SysUser> queryList(String filterParam, boolean withRoleOrg) {
        return getService().queryList(filterParam, withRoleOrg);
    }

    @Override
    public int queryCount(String filterParam) {
        return getService().queryCount(filterParam);
    }

    @Override
    public IPage<SysUser> queryPage(String filterParam, int page, int size) {
        return getService().queryPage(filterParam, page, size);
    }

    /**
     * The queryPage overloads stay distinct all the way down: each reaches the delegate overload
     * with the same parameters, so default values for the containAdmin flags are decided there,
     * not here.
     */
    @Override
    public IPage<SysUser> queryPage(String filterParam, int page, int size, boolean containAdmin) {
        return getService().queryPage(filterParam, page, size, containAdmin);
    }

    @Override
    public IPage<SysUser> queryPage(String filterParam, int page, int size, boolean containAdmin, boolean containBizAdmin,
                                    boolean containTenantAdmin) {
        return getService().queryPage(filterParam, page, size, containAdmin, containBizAdmin, containTenantAdmin);
    }

    /**
     * inUserIds and notInUserIds are passed as given, including null or empty lists.
     */
    @Override
    public IPage<SysUser> queryPage(String filterParam, int page, int size, List<String> inUserIds, List<String> notInUserIds) {
        return getService().queryPage(filterParam, page, size, inUserIds, notInUserIds);
    }

    @Override
    public SysUser queryByName(String name) {
        return getService().queryByName(name);
    }

    /**
     * Returns the delegate's wrapper, not one built by this class, so its conditions depend on the
     * delegate's rules.
     */
    @Override
    public MPJLambdaWrapper<SysUser> buildLambdaWrapper(String filterParam, String sortParam) {
        return getService().buildLambdaWrapper(filterParam, sortParam);
    }

    @Override
    public void delete(String id) {
        getService().delete(id);
    }

    @Override
    public void batchDelete(String ids) {
        getService().batchDelete(ids);
    }

    /**
     * There are three changePassword overloads: by old and new password, by a set password, and by
     * phone with an SMS code below; each keeps its own delegate target.
     */
    @Override
    public void changePassword(String userId, String oldPwd, String newPwd) {
        getService().changePassword(userId, oldPwd, newPwd);
    }

    @Override
    public void changePassword(String userId, String password) {
        getService().changePassword(userId, password);
    }

    @Override
    public String resetPassword(String userId) {
        return getService().resetPassword(userId);
    }

    @Override
    public boolean checkIsResetPassword(String userId) {
        return getService().checkIsResetPassword(userId);
    }

    @Override
    public void exportUsers(String filterParam, Boolean isTemplate, HttpServletResponse response) {
        getService().exportUsers(filterParam, isTemplate, response);
    }

    /**
     * updateSupport and orgId are forwarded untouched, and the returned String is the delegate's
     * own.
     */
    @Override
    public String importUsers(List<SysUser> userList, Boolean updateSupport, String orgId) {
        return getService().importUsers(userList, updateSupport, orgId);
    }

    @Override
    public Boolean changePassword(String phone, String smsCode, String verifyCodeUid, String newPwd) throws Exception {
        return getService().changePassword(phone, smsCode, verifyCodeUid, newPwd);
    }
}
