/*
 * Serves paged listings of business-management records, each carrying the linked user's name. The
 * caller's filter string is rewritten by the phone utility when phone encryption is on, parsed
 * into a join wrapper, widened with the user join, and paged newest first.
 */
package com.garralin.jckj.biz.local.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.base.support.query.MPJQueryMapperUtil;
import com.garralin.jckj.biz.entity.SysBizManage;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.mapper.SysBizManageMapper;
import com.garralin.jckj.biz.service.dev.base.IBizManageService;
import com.garralin.jckj.biz.util.PhoneNumberUtil;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 系统业务管理 服务实现类
 * </p>
 *
 */
@Service
public class LocalBizManageServiceImpl extends MPJBaseServiceImpl<SysBizManageMapper, SysBizManage> implements IBizManageService {

    @Autowired
    PhoneNumberUtil phoneNumberUtil;

    public IPage<SysBizManage> queryPage(String filterParam, Integer page, Integer size) {
        try {
            //创建查询对象
            MPJQueryMapperUtil<SysBizManage> qmu = new MPJQueryMapperUtil<>();
            // With encryption off the filter is parsed exactly as given.
            if (phoneNumberUtil.isTelEncrypt()) {
                filterParam = phoneNumberUtil.convertPhoneNumberFilterParam(filterParam);
            }
            MPJLambdaWrapper<SysBizManage> queryWrapper = qmu.queryMapper(filterParam, "", SysBizManage.class);
            queryWrapper.selectAll(SysBizManage.class);
            // The alias su must match the join on the next line; the user's name lands in the
            // record's userName property.
            queryWrapper.selectAs("su", SysUser::getName, SysBizManage::getUserName);
            // A left join keeps records with no matching user, whose userName then stays null.
            queryWrapper.leftJoin(SysUser.class, "su", SysUser::getId, SysBizManage::getUserId);
            queryWrapper.orderByDesc(SysBizManage::getCreatetime);
            // page is the page number and size the rows per page, handed straight to the
            // MyBatis-Plus Page.
            return selectJoinListPage(new Page<>(page, size), SysBizManage.class, queryWrapper);
        } catch (Exception e) {
            // Any failure, including an unparsable filter, surfaces as a ServiceException.
            throw new ServiceException(e);
        }
    }
}
