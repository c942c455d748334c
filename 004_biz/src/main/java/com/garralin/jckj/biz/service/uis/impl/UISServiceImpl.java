/*
 * Adapts user, organization and role queries to UIS-1.0-style results by delegating to the unity
 * user and organization services and the role service. getUserInfo first resolves the access token
 * through AccessTokenManager and throws a ServiceException when the token is blank or unknown. The
 * other methods check no token. User entities are copied field by field into SimpleUserDTO via
 * BeanUtil.copyToList, while organizations and roles are returned as entities. Exceptions from the
 * organization queries and the role tree are rewrapped as ServiceException, so callers see a
 * single exception type.
 */
package com.garralin.jckj.biz.service.uis.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;

import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.biz.dto.uis.SimpleUserDTO;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysRole;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.service.dev.unity.IUnityOrganizationService;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserService;
import com.garralin.jckj.biz.service.sys.SysRoleService;
import com.garralin.jckj.biz.service.uis.IUISService;
import com.garralin.sso.server.common.AccessTokenContent;
import com.garralin.sso.server.session.AccessTokenManager;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 仿UIS1.0接口：参数按调用方（CommonRestController）传入的含义使用
 */
@Service
public class UISServiceImpl implements IUISService {

    /**
     * Resolves user records by ID and changes passwords.
     */
    @Autowired
    private IUnityUserService unityUserService;
    @Autowired
    private IUnityOrganizationService unityOrganizationService;
    @Autowired
    private SysRoleService sysRoleService;
    /**
     * Looks up the content stored for an issued access token; null means the token is unknown or
     * expired.
     */
    @Autowired
    private AccessTokenManager accessTokenManager;

    /**
     * 按token查询用户信息，userId为空时取token对应的用户
     */
    @Override
    public List<SimpleUserDTO> getUserInfo(String token, String userId) {
        // A blank token is treated exactly like an unknown one, so no lookup is made for it.
        AccessTokenContent content = StrUtil.isBlank(token) ? null : accessTokenManager.get(token);
        if (content == null) {
            throw new ServiceException("token无效或已过期");
        }
        // userId may hold several comma-separated IDs, so "a,b" queries both users; when it is
        // blank, only the token owner's ID is used.
        String ids = StrUtil.isBlank(userId) ? content.getUser().getId() : userId;
        return BeanUtil.copyToList(unityUserService.query(Arrays.asList(ids.split(","))), SimpleUserDTO.class);
    }

    /**
     * 修改用户密码
     */
    @Override
    public void modifyUserInfo(String id, String password) {
        // The password is passed through unchanged, so the user service receives whatever form the
        // caller sent.
        unityUserService.changePassword(id, password);
    }

    /**
     * filterParam is forwarded unchanged to the user service's list query, and the results are
     * copied into SimpleUserDTO as in getUserInfo.
     */
    @Override
    public List<SimpleUserDTO> getUserList(String filterParam) {
        return BeanUtil.copyToList(unityUserService.queryList(filterParam), SimpleUserDTO.class);
    }

    /**
     * pid为空时为全部机构树，否则为pid及其下级机构树
     */
    @Override
    public List<SysOrganization> getOrgTree(String pid) {
        try {
            // A blank pid builds the tree from every organization without attaching users;
            // otherwise the subtree is assembled from the flat list returned for pid and its
            // subordinates.
            return StrUtil.isBlank(pid) ? unityOrganizationService.queryTreeNoUser("")
                    : unityOrganizationService.constructTree(unityOrganizationService.queryAllChildOrg(pid));
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    /**
     * pid为空时为全部机构列表，否则为pid及其下级机构列表
     */
    @Override
    public List<SysOrganization> getOrgInfo(String pid) {
        try {
            // Uses the same branching as getOrgTree but returns the flat list without building a
            // tree.
            return StrUtil.isBlank(pid) ? unityOrganizationService.queryList("") : unityOrganizationService.queryAllChildOrg(pid);
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Any exception from building the role tree surfaces as a ServiceException carrying the
     * original cause.
     */
    @Override
    public List<SysRole> queryRoleTree(String filterParam) {
        try {
            return sysRoleService.queryTree(filterParam);
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Unlike queryRoleTree, exceptions from the role service pass through without rewrapping.
     */
    @Override
    public List<SysRole> queryRoleList(String filterParam) {
        return sysRoleService.queryList(filterParam);
    }

    @Override
    public List<SysUser> queryRoleUsers(String roleId) {
        return sysRoleService.queryRelUsers(roleId);
    }
}
