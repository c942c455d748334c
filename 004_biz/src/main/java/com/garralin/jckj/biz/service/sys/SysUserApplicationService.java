package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.entity.SysUserApplication;

/**
 * FileName: SysUserApplicationService
 * Description: 应用用户关联
**/
public interface SysUserApplicationService extends IService<SysUserApplication> {

	/**
	 * 新增或收藏时更新关系
	 * @param userId
	 * @param applicationId
	 * @param flag
	 * @param type
	 */
	void updateUserApplication(String userId, String applicationId, int flag, int type);

	/**
	 * 删除已存在的应用关系信息
	 * @param userId
	 * @param applicationId
	 * @param type
	 */
	void deleteExistApplication(String userId, String applicationId, int type);

	/**
	 * 判断分组是否子项目或子应用
	 */
	void deleteGroupIsNoChild(String userId, String applicationId, int type);
}
