/*
 * Saves a BIM org by id as an insert or an update. Before saving, it sets a blank parent to the
 * root and gives each new row the next order under its parent. All public methods run in one
 * Spring transaction.
 */
package com.garralin.jckj.biz.service.hunan.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.jckj.biz.entity.BimOrg;
import com.garralin.jckj.biz.mapper.BimOrgMapper;
import com.garralin.jckj.biz.mapper.SysOrganizationMapper;
import com.garralin.jckj.biz.service.hunan.BimOrgService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class BimOrgServiceImpl extends ServiceImpl<BimOrgMapper, BimOrg> implements BimOrgService {

    @Autowired
    SysOrganizationMapper sysOrganizationMapper;

    /*
    * 保存bim的组织或部门信息
     */
    @Override
    public void saveBimOrg(BimOrg bimOrg) throws Exception{
        // 如果PID是空，那么就是顶级节点
        if (StrUtil.isBlank(bimOrg.getPid())) {
            // A null, empty or whitespace parent id becomes "0", so the order lookup below always
            // has a key.
            bimOrg.setPid("0");
        }

        // 获取数据库中现有信息
        BimOrg oldOrg = getById(bimOrg.getId());
        // 是否是新添加的
        boolean isAdd = oldOrg == null;

        // 设置orderIndex值
        if (isAdd) {
            // 查询最大的orderIndex
            Integer maxOrder = sysOrganizationMapper.queryMaxOrderByPid(bimOrg.getPid());

            // The maximum is read through the system organization mapper, not the BIM table.
            // Example: a parent whose highest order is 4 gives the new org 5. With no siblings the
            // query gives null, so the order is 1.
            int order = maxOrder == null ? 1 : maxOrder + 1;
            bimOrg.setOrder(order);
        }

        // 保存数据
        if (isAdd) {
            // Updates keep the order already stored, because only new rows get one above.
            save(bimOrg);
        }
        else {
            updateById(bimOrg);
        }
    }
}
