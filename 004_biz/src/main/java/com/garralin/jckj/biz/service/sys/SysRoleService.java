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
	List<SysRole> queryTree(String systemId) throws Exception;

	List<SysRole> queryList(String systemId);

	List<SysRole> queryAllParentRole(String id);

	IPage<SysRole> queryPage(String filterParam, int pageNo, int pageSize) throws Exception;

	SysRole findOne(String selectId, String systemId) throws Exception;

	void batchDelete(String ids) throws Exception;

	/** 查询关联用户 */
	List<SysUser> queryRelUsers(String id);

	/**
	 * Combines role, organization and filter constraints in one paged query.
	 */
	IPage<SysUser> queryPageUsers(String selectId, String orgId, String roleId,String filterParam, int pageNo, int pageSize) throws Exception;

	List<SysRole> queryUserRoles(String userId);

	/**
	 * allIds is one string, and up is an int flag for the move direction.
	 */
	void sortRoles(String allIds, String selectId, int up);

	List<SysRole> initSort(String systemId);

	/**
	 * Reparents nodeId under parentId and places it after prevId.
	 */
	void dragRoleNode(String nodeId, String prevId, String parentId) throws Exception;

	int queryCount(String systemId) throws Exception;

	/**
	 * userIds is one string here, while SysUserRoleService.bindUsers takes a list.
	 */
	void bindUsers(String roleId, String userIds);

	void removeBindUsers(String roleId, String userIds);
}
