/*
 * Service for login-summary records with two aggregations driven by the same EsLogDTO query. One
 * returns login counts per user and the other per organization, each as a list of summary DTOs.
 */
package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.dto.EsLogDTO;
import com.garralin.jckj.biz.dto.OrganLoginSummaryDTO;
import com.garralin.jckj.biz.dto.UserLoginSummaryDTO;
import com.garralin.jckj.biz.entity.SysUserLoginSummary;

import java.util.List;

public interface SysUserLoginSummaryService extends IService<SysUserLoginSummary> {

    List<UserLoginSummaryDTO> countUserLoginLog(EsLogDTO dto);

    List<OrganLoginSummaryDTO> countOrgLoginLog(EsLogDTO dto);
}
