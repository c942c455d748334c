package com.garralin.jckj.biz.service.dev.base;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysUser;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * 系统用户机构服务类
 */
public interface IOrganizationService extends IUserType {
    /**
     * Both writes may throw. In the abstract base, batchSave calls saveOrUp once per organization,
     * so a subclass changes both by overriding saveOrUp alone.
     */
    void saveOrUp(SysOrganization org) throws Exception;
    void batchSave(List<SysOrganization> orgs) throws Exception;

    /**
     * 查询机构树
     * @param filterParam 过滤条件
     * @param containUser 结果是否需要包含机构人员，false 不需要
     * @return
     */
    List<SysOrganization> queryTree(String filterParam, boolean containUser) throws Exception;

    /**
     * 查询机构树，不包含人员
     * @param filterParam
     * @return
     * @throws Exception
     */
    List<SysOrganization> queryTreeNoUser(String filterParam) throws Exception;


    /**
     * 机构列表（配合前端树组件，扁平数据）
     * @param filterParam
     * @return
     * @throws Exception
     */
    List<SysOrganization> queryList(String filterParam) throws Exception;
    /**
     * Takes the same filter-string parameter as queryList rather than a bare id.
     */
    List<SysOrganization> queryListById(String filterParam) throws Exception;

    /**
     * 获取所有父机构
     * @param orgId
     * @return
     */
    List<SysOrganization> queryAllParentOrg(String orgId);

    /**
     * 获取所有子机构
     * @param orgId
     * @return
     */
    List<SysOrganization> queryAllChildOrg(String orgId);

    /**
     * 分页查询机构列表
     * @param filterParam
     * @param page
     * @param size
     * @return
     * @throws Exception
     */
    IPage<SysOrganization> queryPage(String filterParam, int page, int size) throws Exception;

    /**
     * 获取机构信息
     * @param id
     * @param parents 父机构ID ,分隔
     * @return
     */
    SysOrganization findOneById(String id, String parents) throws Exception;
    /**
     * Looks up a single organization by name within the given region code.
     */
    SysOrganization findOneByName(String regionCode, String name) throws Exception;


    /**
     * 删除或批量删除
     * @param ids
     */
    void batchDelete(String ids) throws Exception;

    /**
     * 给组织机构绑定人员
     * @param orgId
     * @param userIds
     */
    void bindUsers(String orgId, String userIds);

    /**
     * 给机构绑定一个人员
     * @param orgId
     * @param userId
     */
    void bindOneUser(String orgId, String userId);

    /**
     * 给组织机构解绑人员
     * @param orgId
     * @param userIds
     */
    void removeBindUser(String orgId, String userIds);

    /**
     * 查询机构关联人员
     * @param orgId
     * @return
     */
    List<SysUser> queryRelUsers(String orgId);

    /**
     * 分页查询机构人员
     * @param orgId
     * @param userFilter
     * @param orgFilter
     * @param page
     * @param size
     * @return
     */
    IPage<SysUser> queryAllRelUsers(String orgId, String userFilter, String orgFilter, int page, int size) throws Exception;
    /**
     * Paged user queries that add region code and role id filters. The five-argument
     * queryAllRelUsers above has neither filter.
     */
    IPage<SysUser> queryOrgUsers(String orgId, String userFilter, String orgFilter, String regionCode, String roleId, int page, int size) throws Exception;
    IPage<SysUser> queryAllRelUsers(String orgId, String userFilter, String orgFilter, String regionCode, String roleId, int page, int size) throws Exception;
    /**
     * 查询未绑定机构的用户
     * @return
     */
    @Transactional
    List<SysUser> queryNonOrgUsers();

    /**
     * 查询系统人员机构数量统计
     * @param filterParam 过滤条件
     * @return
     * @throws Exception
     */
    int queryCount(String filterParam) throws Exception;


    /**
     * 查询指定用户关联机构列表
     * @param userId
     * @return
     */
    List<SysOrganization> queryUserOrgs(String userId);

    /**
     * 将用户列表绑定到每个机构上
     * @param orgs
     */
    void bindUsersToOrg(List<SysOrganization> orgs);

    /**
     * 基于树列表构建树结构
     * @param orgs
     * @return
     */
    List<SysOrganization> constructTree(List<SysOrganization> orgs);

    /**
     * 重新计算机构的idpath字段
     */
    void resetIdPathFieldValue();

}
