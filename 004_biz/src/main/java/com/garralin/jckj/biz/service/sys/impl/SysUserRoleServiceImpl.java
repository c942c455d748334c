/*
 * Maintains user-role link rows from both sides. It can replace all roles of a user, replace all
 * users of a role, add or remove a set of users on one role, and list a role's user ids. Rows are
 * built by userRole and written with the inherited batch insert.
 */
package com.garralin.jckj.biz.service.sys.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.jckj.biz.entity.SysUserRole;
import com.garralin.jckj.biz.mapper.SysUserRoleMapper;
import com.garralin.jckj.biz.service.sys.SysUserRoleService;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 用户角色关联 服务实现类
 * </p>
 */
@Service
public class SysUserRoleServiceImpl extends ServiceImpl<SysUserRoleMapper, SysUserRole> implements SysUserRoleService {

    @Override
    public void updateUserRole(String userId, List<String> roleIds) {
        // Deleting first makes the given list the user's complete role set; null leaves the user
        // with no roles.
        this.remove(Wrappers.lambdaQuery(SysUserRole.class).eq(SysUserRole::getUserid, userId));
        if (roleIds != null) {
            this.saveBatch(roleIds.stream().map(roleId -> userRole(userId, roleId)).collect(Collectors.toList()));
        }
    }

    @Override
    public void updateRoleUsers(String roleId, List<String> userIds) {
        // Mirror of updateUserRole for a role: a null list leaves the role with no users.
        this.remove(Wrappers.lambdaQuery(SysUserRole.class).eq(SysUserRole::getRoleid, roleId));
        if (userIds != null) {
            this.saveBatch(userIds.stream().map(userId -> userRole(userId, roleId)).collect(Collectors.toList()));
        }
    }

    @Override
    public List<String> queryRoleUserIds(String roleId) {
        // Returns one id per link row, in query order.
        return this.list(Wrappers.lambdaQuery(SysUserRole.class).eq(SysUserRole::getRoleid, roleId))
                .stream().map(SysUserRole::getUserid).collect(Collectors.toList());
    }

    /**
     * 已关联的用户先移除再新增，避免重复
     */
    @Override
    public void bindUsers(String roleId, List<String> userIds) {
        // Unlike updateRoleUsers, users already on the role but absent from userIds keep their
        // link. userIds must not be null, because it is streamed without a check.
        removeBindUsers(roleId, userIds);
        this.saveBatch(userIds.stream().map(userId -> userRole(userId, roleId)).collect(Collectors.toList()));
    }

    @Override
    public void removeBindUsers(String roleId, List<String> userIds) {
        this.remove(Wrappers.lambdaQuery(SysUserRole.class).eq(SysUserRole::getRoleid, roleId).in(SysUserRole::getUserid, userIds));
    }

    private SysUserRole userRole(String userId, String roleId) {
        SysUserRole userRole = new SysUserRole();
        userRole.setUserid(userId);
        userRole.setRoleid(roleId);
        return userRole;
    }
}
