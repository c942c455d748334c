/*
 * MyBatis-Plus mapper for SysOplog that adds an online-user lookup and a login-log query returning
 * SysUserLoginSummary rows.
 */
package com.garralin.jckj.biz.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.jckj.biz.dto.EsLogDTO;
import com.garralin.jckj.biz.entity.SysOplog;
import com.garralin.jckj.biz.entity.SysUserLoginSummary;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 操作日志表 Mapper 接口
 * </p>
 */
@Repository
public interface SysOplogMapper extends BaseMapper<SysOplog> {

    /**
     * The list is bound under the name userIdList, so the statement's SQL must refer to it by that
     * name, not by userIds.
     */
    List<SysOplog> queryOnlineUserMsg(@Param("userIdList") List<String> userIds);

    /**
     * 登录日志统计
     * @param dto
     * @return
     */
    List<SysUserLoginSummary> countUserLog(EsLogDTO dto);
}
