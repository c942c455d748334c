/*
 * Declares SysApp record handling for single sign-on: existence and lookup by app id, paged
 * filtering, save, update, batch delete by an ids string, and syncing a map keyed by string pairs.
 */
package com.garralin.jckj.biz.service.login;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.base.support.Pair;
import com.garralin.jckj.biz.entity.SysApp;
import com.garralin.sso.client.rpc.Result;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface ISsoAppService {

	boolean exists(String appid);

	SysApp findSysAppByAppId(String appId);

	/**
	 * The first overload checks an appid and key and returns a Result; the overload below judges a
	 * whole request as a boolean.
	 */
	Result<Void> validate(String appid, String key);

	boolean validate(HttpServletRequest request);

	IPage<SysApp> findPageByFilterParam(String filterParam, Integer page, Integer size);

	void saveSsoApp(SysApp data);

	void updateSsoApp(SysApp data);

	void deleteBatchSsoApp(String ids);

	void syncSendAppData(Map<Pair<String, String>, Object> map);
}
