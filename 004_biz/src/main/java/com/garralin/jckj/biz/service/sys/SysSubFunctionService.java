/*
 * Declares the sub-function service over SysSubFunction with MyBatis-Plus IService CRUD, marked
 * with Spring's @Transactional at interface level.
 */
package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.entity.SysSubFunction;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface SysSubFunctionService extends IService<SysSubFunction> {

	/**
	  * 保存/修改子功能节点
	 */
	void saveOrUp(SysSubFunction model) throws Exception ;
	
	/**
	  * 查询子功能列表
	 */
	List<SysSubFunction> queryTree(String filterParam) throws Exception;

	/**
	 * This overload takes an already loaded list of functions in place of the filter string.
	 */
	List<SysSubFunction> queryTree(List<SysSubFunction> functions);

	List<SysSubFunction> queryByMenuId(String menuId);

	/**
	 * Saves many sub-functions under one system, menu and parent ID pid.
	 */
	void batchSave(String systemId, String menuId, String pid, List<SysSubFunction> subFunctions);
	
	/**
	  * 批量删除子功能
	 */
	void batchDelete(String ids) throws Exception  ;
}
