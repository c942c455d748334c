package com.garralin.jckj.biz.service.dev;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysUser;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 组织机构表 服务类
 * </p>
 *
 */
public interface IOrganizationService {

    /**
     * AbstractOrganizationServiceImpl throws on this and on every other edit method, so an
     * implementation that allows editing must override them.
     */
    void saveOrUp(SysOrganization sysOrganization) throws Exception;

    void batchSave(List<SysOrganization> sysOrganizations) throws Exception;

    List<SysOrganization> queryTree(String filterParam, boolean withSticker) throws Exception;

    List<SysOrganization> queryTreeNoUser(String filterParam) throws Exception;

    List<SysOrganization> queryList(String filterParam) throws Exception;

    List<SysOrganization> queryListById(String id) throws Exception;

    List<SysOrganization> queryAllParentOrg(String orgId);

    IPage<SysOrganization> queryPage(String filterParam, int page, int size) throws Exception;

    /**
     * withFiles is a string, not a boolean, and is passed through as given.
     */
    SysOrganization findOneById(String id, String withFiles) throws Exception;

    SysOrganization findOneByName(String name, String withFiles) throws Exception;

    void batchDelete(String ids) throws Exception;

    /**
     * 绑定用户
     * @param id
     * @param ids
     */
    void bindUsers(String id, String ids);

    /**
     * 绑定一个用户
     * @param id
     * @param userId
     */
    void bindOneUser(String id, String userId);

    /**
     * 移除绑定用户
     * @param id
     * @param ids
     */
    void removeBindUser(String id, String ids);

    /**
     * 查询组织机构关联的用户
     * @param orgId
     * @return
     */
    List<SysUser> queryRelUsers(String orgId);

    /**
     * 查询组织机构对应的用户
     * @param orgId
     * @param filter 如果不为空可根据name动态查询
     * @param data_sort 查询用户的排序方式
     * @param page
     * @param size
     * @return
     */
    IPage<SysUser> queryAllRelUsers(String orgId, String filter, String data_sort, int page, int size) throws Exception;
    /**
     * Here filter comes before orgId, the reverse of queryAllRelUsers, so check the argument order
     * at call sites.
     */
    IPage<SysUser> queryOrgUsers(String filter, String orgId, String isLeader, String data_sort, String userType, int page, int size) throws Exception;


    /**
     * 查询当前或下级组织机构下的用户
     * @param orgId
     * @param filter 如果不为空可根据name动态查询
     * @param data_sort 查询用户的排序方式
     * @param page
     * @param size
     * @return
     */
    IPage<SysUser> queryAllRelUsers(String orgId, String filter, String userType, String isLeader, String data_sort, int page, int size) throws Exception;

    /**
     * 查询没有关联组织机构的用户
     * @return
     */
    @Transactional
    List<SysUser> queryNonOrgUsers();

    /**
     * The abstract base returns 0 for any filter unless this is overridden.
     */
    int queryCount(String filterParam) throws Exception;

    /**
     *
     * @param userId
     * @return
     */
    List<SysOrganization> queryUserOrgs(String userId);

    /**
     * 设置用户当前组织机构
     * @param orgs
     */
    void bindUsersToOrg(List<SysOrganization> orgs);

    /**
     * 转换组织机构为树形结构
     * @param orgs
     * @return
     */
    List<SysOrganization> constructTree(List<SysOrganization> orgs);
}
