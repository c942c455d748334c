/*
 * Stores operation logs in Elasticsearch and reads them back through EsLogMapper. save copies a
 * SysOplog into an EsLogInfo before writing it. findPageByFilterParam parses a semicolon-separated
 * filter string into an EsLogDTO and scopes it to the current tenant unless that tenant is the
 * super tenant. It then turns the Spring Data page back into a MyBatis-Plus page. countUserLog
 * hands a ready DTO straight to a grouping query.
 */
package com.garralin.jckj.biz.service.sys.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.biz.dto.EsLogDTO;
import com.garralin.jckj.biz.entity.EsLogInfo;
import com.garralin.jckj.biz.entity.SysOplog;
import com.garralin.jckj.biz.entity.SysUserLoginSummary;
import com.garralin.jckj.biz.mapper.EsLogMapper;
import com.garralin.jckj.biz.util.TenantUtil;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Service;

/**
 * 系统操作日志-ES查询类
 */
@Service
public class SysOpLogEsServiceImpl {
	private static final Logger log = LoggerFactory.getLogger(SysOpLogEsServiceImpl.class);
	/**
	 * Filter prefixes recognised below; each filter part has the form prefix plus value, matched
	 * ignoring case.
	 */
	public static final String USER_PARAM_KEY = "Q_userid_S_EQ=";
	public static final String TYPE_PARAM_KEY = "Q_optype_S_EQ=";
	private static final String START_PARAM_KEY = "Q_createtime_S_GE=";
	/**
	 * Includes the leading %, so the keyword is cut before the last %: "Q_username_S_LK=%ann%"
	 * yields "ann"; the value must therefore end with %.
	 */
	private static final String NAME_PARAM_KEY = "Q_username_S_LK=%";
	private static final String END_PARAM_KEY = "Q_createtime_S_LE=";

	@Resource
	private EsLogMapper esLogDao;

	public boolean save(SysOplog entity) {
		EsLogInfo logInfo = BeanUtil.copyProperties(entity, EsLogInfo.class);
		// Clears the copied id so Elasticsearch generates one for the new document.
		logInfo.setId(null);
		esLogDao.save(logInfo);
		// Always returns true; a failure surfaces only as an exception from the mapper.
		return true;
	}

	/**
	 * page is one-based on input: page 1 is sent to Elasticsearch as 0, and the returned IPage
	 * carries 1 again.
	 */
	public IPage<SysOplog> findPageByFilterParam(String filterParam, List<String> userIds, int page, int size) {
		EsLogDTO param = new EsLogDTO();
		param.setUserIds(userIds);
		//Es的page序列做了重置
		param.setPage(page - 1);
		param.setSize(size);
		// A null or empty filter leaves only user ids, paging and tenant in the query.
		if (ObjectUtil.isNotEmpty(filterParam)) {
			String[] params = filterParam.split(";");
			// Each part is tested against every prefix, so a repeated key overwrites the value set
			// before it.
			Arrays.asList(params).forEach(p -> {
				if (StrUtil.startWithIgnoreCase(p, NAME_PARAM_KEY)) {
					param.setKeyword(p.substring(NAME_PARAM_KEY.length(), p.lastIndexOf("%")));
				}
				if (StrUtil.startWithIgnoreCase(p, START_PARAM_KEY)) {
					// The value must be a date-time string that Hutool's parseDateTime accepts,
					// otherwise parsing throws.
					param.setStartTime(DateUtil.parseDateTime(p.substring(START_PARAM_KEY.length())));
				}
				if (StrUtil.startWithIgnoreCase(p, END_PARAM_KEY)) {
					param.setEndTime(DateUtil.parseDateTime(p.substring(END_PARAM_KEY.length())));
				}
				if (StrUtil.startWithIgnoreCase(p, TYPE_PARAM_KEY)) {
					param.setOptype(p.substring(TYPE_PARAM_KEY.length()));
				}
			});
		}
		// The super tenant sees logs of all tenants; any other caller is limited to its own tenant
		// id.
		if (!TenantUtil.isSuperTenant()) {
			param.setTenantid(TenantUtil.getTenantId());
		}
		Page<EsLogInfo> list = esLogDao.searchByDynamicQuery(param);
		// Rebuilds a MyBatis-Plus page from the caller's page number, the size and the total hit
		// count from Elasticsearch.
		IPage<SysOplog> datalist = new com.baomidou.mybatisplus.extension.plugins.pagination.Page<>(page, size, list.getTotalElements());
		datalist.setRecords(
				list.map(o -> BeanUtil.copyProperties(o, SysOplog.class)).toList());
		return datalist;
	}


	/**
	 * Sets no tenant id here; the DTO reaches the grouping query exactly as given.
	 */
	public List<SysUserLoginSummary> countUserLog(EsLogDTO esLogDTO) {
		return esLogDao.groupByUseridWithCondition(esLogDTO);
	}

}
