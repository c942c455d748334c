/*
 * Saves one BIM organization record inside a transaction. It chooses insert or update by whether a
 * row with the same id already exists, and it gives new records a sibling order.
 */
package com.garralin.jckj.biz.hn.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.jckj.biz.hn.entity.BimOrg;
import com.garralin.jckj.biz.hn.mapper.BimOrgMapper;
import com.garralin.jckj.biz.hn.service.BimOrgService;
import com.garralin.jckj.biz.mapper.SysOrganizationMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * BIM预审从属组织 服务实现
 */
@Service
@Transactional
public class BimOrgServiceImpl extends ServiceImpl<BimOrgMapper, BimOrg> implements BimOrgService {

    @Autowired
    SysOrganizationMapper sysOrganizationMapper;
    /**
     * 保存BIM预审组织信息
     * @param bimOrg
     * @throws Exception
     */
    @Override
    public void saveBimOrg(BimOrg bimOrg) throws Exception{
        // A blank parent id is stored as "0", so the sibling order below is computed under that
        // root key rather than a blank one.
        if (StrUtil.isBlank(bimOrg.getPid())) {
            bimOrg.setPid("0");
        }

        // An existing row with this id means update; no row means insert.
        BimOrg oldOrg = this.getById(bimOrg.getId());
        boolean isAdd = oldOrg == null;

        if (isAdd) {
            //计算顺序
            Integer maxOrder = sysOrganizationMapper.queryMaxOrderByPid(bimOrg.getPid());
            // New records go after their siblings: the highest order among organizations with the
            // same pid is read through sysOrganizationMapper, so a maximum of 4 gives 5 and no
            // siblings gives 1; updates keep whatever order the caller set.
            int order = (maxOrder == null) ? 1 : (maxOrder + 1);
            bimOrg.setOrder(order);
        }

        if (isAdd) {
            this.save(bimOrg);
        }
        else {
            this.updateById(bimOrg);
        }
    }
}
