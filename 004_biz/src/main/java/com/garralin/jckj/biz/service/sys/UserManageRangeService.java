package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysSystem;
import com.garralin.jckj.biz.entity.UserManageRange;
import com.garralin.jckj.biz.vo.UserManageVO;

import java.util.List;

/**
 * <p>
 * - 服务类
 * </p>
 *
 */
public interface UserManageRangeService extends IService<UserManageRange> {

    void addBizManager(String userIds);

    void delBizManager(String userIds);

    /**
     * Paging arguments are boxed Integers, unlike the int arguments of SysUserService.queryPage.
     */
    IPage<UserManageVO> queryBizManagerPage(String filterParam, Integer pageNo, Integer pageSize) throws Exception;

    /**
     * Takes the user ids as a list, while updateManage receives its values as a single String.
     */
    List<UserManageVO> queryUserManage(List<String> userIds);

    /**
     * 更新用户管理权限信息，包含机构、区域、角色
     * @param userId
     * @param type
     * @param values
     */
    void updateManage(String userId, Integer type, String values);

    /**
     * 用户管理权限查询，可以查询机构、区域、角色
     * @param userId
     * @param type
     * @return
     */
    List<UserManageRange> queryManage(String userId, Integer type);

    List<String> queryAllManageOrgs(String userId);

    /**
     * 查询用户可管理的机构树
     * @param userId
     * @return
     */
    List<SysOrganization> queryOrgTree(String userId);

    List<SysSystem> querySystem(String userId);
}
