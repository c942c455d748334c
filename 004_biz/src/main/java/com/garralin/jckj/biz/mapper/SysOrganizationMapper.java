/*
 * Data access for SysOrganization records: the join-capable base mapper's operations, plus four
 * lookups that each take a string id and one no-argument void operation.
 */
package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysOrganization;
import com.github.yulichang.base.MPJBaseMapper;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface SysOrganizationMapper extends MPJBaseMapper<SysOrganization> {

    Integer queryMaxOrderByPid(String pid);

    List<SysOrganization> queryUserOrgs(String userId);

	List<SysOrganization> getOrgListById(String id);

	List<SysOrganization> getAllParentOrg(String id);

	void resetIdPathFieldValue();
}
