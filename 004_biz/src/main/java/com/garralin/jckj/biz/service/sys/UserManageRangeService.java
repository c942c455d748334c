package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysSystem;
import com.garralin.jckj.biz.entity.UserManageRange;
import com.garralin.jckj.biz.vo.UserManageVO;

import java.util.List;

import org.springframework.web.bind.annotation.RequestParam;

/**
 * <p>
 * - 服务类
 * </p>
 *
 */
public interface UserManageRangeService extends IService<UserManageRange> {

    void addBizManager(String userId);

    void delBizManager(String userId);

    /**
     * Paging arguments are boxed Integers, unlike the int arguments of SysUserService.queryPage.
     */
    IPage<UserManageVO> queryBizManagerPage(String orgId, Integer pageNo, Integer pageSize) throws Exception;

    /**
     * Takes values as a list, while updateManage receives them as a single String.
     */
    List<UserManageVO> queryUserManage(List<String> values);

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
    List<UserManageRange> queryManage(@RequestParam String userId, @RequestParam Integer type);

    List<String> queryAllManageOrgs(String userId);

    /**
     * 查询用户可管理的机构树
     * @param userId
     * @return
     */
    List<SysOrganization> queryOrgTree(String userId);

    List<SysSystem> querySystem(String userId);
}
