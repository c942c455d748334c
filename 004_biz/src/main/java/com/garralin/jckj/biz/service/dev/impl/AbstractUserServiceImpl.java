/*
 * Base for user services where writes are disabled. Saving, deleting, password changes, export and
 * import throw a RuntimeException, while subclasses supply the lookups by id, id list, filter and
 * page. batchSave and batchDelete only loop over saveOrUp and delete, so they fail on their first
 * item unless a subclass overrides those methods. isSync, the two-argument queryList, queryCount,
 * resetPassword and getUserSys are left to concrete subclasses. saveUserRelInfo is the shared
 * write helper: it parses the user's JSON otherParams and passes roles, organizations and regions
 * to the three injected services.
 */
package com.garralin.jckj.biz.service.dev.impl;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.base.support.StringUtils;
import com.garralin.jckj.biz.dto.UserRelParams;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.service.dev.IUserOrganizationService;
import com.garralin.jckj.biz.service.dev.IUserService;
import com.garralin.jckj.biz.service.sys.SysUserRegionService;
import com.garralin.jckj.biz.service.sys.SysUserRoleService;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 用户服务实现类
 * </p>
 *
 */

public abstract class AbstractUserServiceImpl implements IUserService {
    private static final Logger log = LoggerFactory.getLogger(AbstractUserServiceImpl.class);

    /**
     * These three services are used only by saveUserRelInfo, and each receives one list from the
     * parsed parameters.
     */
    @Autowired
    private SysUserRoleService sysUserRoleService;
    @Autowired
    private IUserOrganizationService sysUserOrganizationService;

    @Autowired
    private SysUserRegionService sysUserRegionService;


    @Override
    public abstract SysUser query(String id);

    @Override
    public abstract List<SysUser> query(List<String> id);

    @Override
    public abstract List<SysUser> queryList(String filterParam);

    @Override
    public abstract IPage<SysUser> queryPage(String filterName, int page, int size) ;


    @Override
    public void saveOrUp(SysUser user, MultipartFile file, boolean delPhoto) {
        throw new RuntimeException("暂不支持修改和保存用户");
    }




    @Override
    public void batchSave(List<SysUser> users) {
        for (SysUser user: users) {
            this.saveOrUp(user, null, false);
        }
    }

    @Override
    public void changePassword(String username, String password) {
        throw new RuntimeException("暂不支持修改用户密码");
    }

    @Override
    public void delete(String id) {
        throw new RuntimeException("暂不支持删除用户");
    }

    /**
     * Blank or null ids is a no-op. Otherwise it splits on commas: "a,b" calls delete("a") and
     * then delete("b"), which here throws on "a". "a,,b" also calls delete("") for the empty
     * middle part.
     */
    @Override
    public void batchDelete(String ids) {
        if (StrUtil.isBlank(ids)) {
                return;
        }
        List<String> idList = Arrays.asList(ids.split(","));
        for (String id : idList) {
            delete(id);
        }

    }

    @Override
    public void exportUsers(String id, Boolean isTemplate, HttpServletResponse response){
        throw new RuntimeException("暂不支持用户导出");
    }

    @Override
    public String importUsers(List<SysUser> userList, Boolean isUpdateSupport, String id) {
        throw new RuntimeException("暂不支持用户批量导入");
    }

    @Override
    public void changePassword(String username, String oldPassword, String newPassword) {
        throw new RuntimeException("暂不支持修改用户密码");
    }

    /**
     * Does nothing when otherParams is blank. Otherwise it parses otherParams into UserRelParams
     * and updates roles, then organizations, then regions for user.getId(). A failure stops the
     * later steps.
     */
    protected void saveUserRelInfo(SysUser user){
        String otherParams = user.getOtherParams();
        if(StringUtils.isNotBlank(otherParams)){
            try{
                UserRelParams userParams = JSON.parseObject(otherParams, UserRelParams.class);
                sysUserRoleService.updateUserRole(user.getId(), userParams.getRoles());
                sysUserOrganizationService.updateUserOrg(user.getId(), userParams.getOrganizations());
                sysUserRegionService.updateUserRegions(user.getId(),userParams.getRegions());

            }catch (Exception ex){
                // Any exception, whether from parsing or from one of the services, is rethrown as
                // a ServiceException whose message is the original message prefixed by 错误:.
                throw new ServiceException("错误:"+ex.getMessage());
            }
        }
    }
}
