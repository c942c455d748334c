/*
 * Data-access interface for organization records: it inherits generic and join-capable CRUD from
 * the base mapper and declares five further queries, four of them taking a single string id.
 */
package com.garralin.jckj.biz.local.mapper;

import com.garralin.jckj.biz.entity.SysOrganization;
import com.github.yulichang.base.MPJBaseMapper;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * <p>
 * 系统组织 Mapper 接口
 * </p>
 *
 */
@Repository
public interface SysOrganizationMapper extends MPJBaseMapper<SysOrganization> {

    Integer queryMaxOrderByPid(String pid);

    List<SysOrganization> queryUserOrgs(String userId);

    List<SysOrganization> getOrgListById(String id);

    List<SysOrganization> getAllParentOrg(String orgId);

    void resetIdPathFieldValue();

}
