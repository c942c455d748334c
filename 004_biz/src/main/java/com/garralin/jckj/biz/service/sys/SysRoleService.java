package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.biz.entity.SysRole;
import com.garralin.jckj.biz.entity.SysUser;
import com.github.yulichang.extension.mapping.base.MPJDeepService;

import java.util.List;

/**
 * Role service with deep-mapping support; several methods accept IDs as a single string.
 */
public interface SysRoleService extends MPJDeepService<SysRole> {
    
	/** 保存/修改角色 */
	void saveOrUp(SysRole model) throws Exception;

	/** 根据系统ID获取角色树 */
	List<SysRole> queryTree(String filterParam) throws Exception;

	List<SysRole> queryList(String filterParam);

	List<SysRole> queryAllParentRole(String id);

	IPage<SysRole> queryPage(String filterParam, int pageNo, int pageSize) throws Exception;

	SysRole findOne(String id, String filterParam) throws Exception;

	void batchDelete(String ids) throws Exception;

	/** 查询关联用户 */
	List<SysUser> queryRelUsers(String id);

	/**
	 * Users of roleId (all users when blank) that do not hold noRoleId, narrowed by the filter, in one paged query.
	 */
	IPage<SysUser> queryPageUsers(String roleId, String noRoleId, String filterParam, String sortParam, int pageNo, int pageSize) throws Exception;

	List<SysRole> queryUserRoles(String userId);

	/**
	 * Moves role id among the children of pid; flag 1 to the top, 2 up, 3 down, 4 to the bottom.
	 */
	void sortRoles(String id, String pid, int flag);

	List<SysRole> initSort(String pid);

	/**
	 * Moves role id next to refId, after it for type "after", or into it for type "inner".
	 */
	void dragRoleNode(String id, String refId, String type) throws Exception;

	int queryCount(String filterParam) throws Exception;

	/**
	 * userIds is one string here, while SysUserRoleService.bindUsers takes a list.
	 */
	void bindUsers(String roleId, String userIds);

	void removeBindUsers(String roleId, String userIds);
}
