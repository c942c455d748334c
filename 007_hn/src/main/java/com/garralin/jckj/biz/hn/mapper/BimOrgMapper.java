package com.garralin.jckj.biz.hn.mapper;

import com.garralin.jckj.biz.hn.entity.BimOrg;
import com.github.yulichang.base.MPJBaseMapper;

import org.springframework.stereotype.Repository;

/**
 * BIM预审任务对应组织 dao
 */
@Repository
public interface BimOrgMapper extends MPJBaseMapper<BimOrg> {

}
