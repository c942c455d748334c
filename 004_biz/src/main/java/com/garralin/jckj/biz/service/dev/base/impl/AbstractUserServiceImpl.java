/*
 * Base class for user services. Single and list lookups and the three-argument page query stay
 * abstract. Saving, deleting, password changes and resets, import and export throw a
 * RuntimeException until a subclass overrides them. Batch save and batch delete loop over the
 * single-item methods, and the admin-flag page query falls back to the plain one.
 */
package com.garralin.jckj.biz.service.dev.base.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.service.dev.base.IUserService;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

/**
 * 系统用户服务基础实现
 */
public abstract class AbstractUserServiceImpl implements IUserService {

    private final static Logger log = LoggerFactory.getLogger(AbstractUserServiceImpl.class);

    @Override
    public abstract SysUser query(String userId);

    @Override
    public abstract List<SysUser> query(List<String> userIds);

    @Override
    public abstract List<SysUser> queryList(String filterParam);

    @Override
    public abstract IPage<SysUser> queryPage(String filterParam, int page, int size);

    /**
     * The containAdmin flag is ignored and the three-argument queryPage result is returned
     * unchanged. A subclass that must treat admins differently has to override this overload.
     */
    @Override
    public IPage<SysUser> queryPage(String filterParam, int page, int size, boolean containAdmin) {
        return queryPage(filterParam, page, size);
    }

    /**
     * Gives the same answer as the interface default: a base service reports that it is not a
     * synced system.
     */
    @Override
    public Boolean isSync() {
        return false;
    }

    @Override
    public void saveOrUp(SysUser user, MultipartFile photoFile, boolean deletePhoto) {
        //默认不支持修改保存
        throw new RuntimeException("暂不支持修改和保存用户");
    }

    /**
     * Passes no photo file and deletePhoto false for each user, so only field data goes through
     * saveOrUp. The default saveOrUp throws on the first user.
     */
    @Override
    public void batchSave(List<SysUser> userList) {
        for (SysUser user : userList) {
            saveOrUp(user, null, false);
        }
    }

    @Override
    public void changePassword(String userId, String password) {
        throw new RuntimeException("暂不支持修改用户密码");
    }

    @Override
    public String resetPassword(String userId) {
        throw new RuntimeException("暂不支持密码重置");
    }

    /**
     * Returns false for any user, since the base class supports no password reset.
     */
    @Override
    public boolean checkIsResetPassword(String userId) {
        return false;
    }

    @Override
    public void delete(String userId) {
        throw new RuntimeException("暂不支持删除用户");
    }

    /**
     * Splits the comma list and deletes the ids one by one; for example, "u1,u2" calls
     * delete("u1") then delete("u2"). String.split drops trailing empty strings, so "u1,u2," gives
     * the same two calls. "u1,,u2" passes an empty id, and spaces are not trimmed. Null or blank
     * input returns at once. With the default delete, the first id throws.
     */
    @Override
    public void batchDelete(String userIds) {
        if (StrUtil.isBlank(userIds)) {
            return;
        }
        List<String> ids = Arrays.asList(userIds.split(","));
        for (String id : ids) {
            delete(id);
        }
    }

    @Override
    public void exportUsers(String filterParam, Boolean isTemplate, HttpServletResponse response){
        throw new RuntimeException("暂不支持用户导出");
    }

    @Override
    public String importUsers(List<SysUser> userList, Boolean updateSupport, String orgId){
        throw new RuntimeException("暂不支持用户批量导入");
    }

    @Override
    public void changePassword(String userId, String oldPwd, String newPwd) {
        throw new RuntimeException("暂不支持修改用户密码");
    }


    /**
     * This is the phone-based overload, which takes an SMS code and its uid instead of a user id;
     * it is unsupported here.
     */
    @Override
    public Boolean changePassword(String phoneNum, String verifyCode, String verifyCodeUid, String password) throws Exception {
        throw new RuntimeException("暂不支持的操作");
    }

}
