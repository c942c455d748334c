/*
 * Serves per-user and per-organisation login statistics from mapper queries. Before each query it
 * records on the request whether the current moment falls inside the requested time range.
 */
package com.garralin.jckj.biz.service.sys.impl;

import cn.hutool.core.util.ObjectUtil;

import com.garralin.jckj.biz.dto.EsLogDTO;
import com.garralin.jckj.biz.dto.OrganLoginSummaryDTO;
import com.garralin.jckj.biz.dto.UserLoginSummaryDTO;
import com.garralin.jckj.biz.entity.SysUserLoginSummary;
import com.garralin.jckj.biz.mapper.SysUserLoginSummaryMapper;
import com.garralin.jckj.biz.service.sys.SysUserLoginSummaryService;
import com.github.yulichang.base.MPJBaseServiceImpl;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SysUserLoginSummaryServiceImpl extends MPJBaseServiceImpl<SysUserLoginSummaryMapper, SysUserLoginSummary> implements SysUserLoginSummaryService {

    @Override
    public List<UserLoginSummaryDTO> countUserLoginLog(EsLogDTO param) {
        // The flag has to be set before the mapper call, since the same param object is handed to
        // the query.
        fillWithToday(param);
        return baseMapper.queryStatistic(param);
    }

    @Override
    public List<OrganLoginSummaryDTO> countOrgLoginLog(EsLogDTO param) {
        fillWithToday(param);
        return baseMapper.queryOrgStatistic(param);
    }

    /**
     * withToday stays true when either bound is missing or the present moment lies between start
     * and end inclusive; for example, a range that ended yesterday sets it to false.
     */
    public void fillWithToday(EsLogDTO param) {
        param.setWithToday(true);

        if (ObjectUtil.isAllNotEmpty(param.getStartTime(), param.getEndTime())) {
            if (new Date().before(param.getStartTime()) || new Date().after(param.getEndTime())) {
                param.setWithToday(false);
            }
        }
    }
}
