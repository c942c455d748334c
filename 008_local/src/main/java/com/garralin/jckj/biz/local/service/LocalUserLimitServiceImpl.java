/*
 * Returns one page of user-limit rows, each carrying its user's name, phone and email from a left
 * join on that user. The rows are filtered by the free-form filter and sort strings, an optional
 * name or phone, and the caller's scope. A business admin sees rows whose user falls under the
 * managed business's organizations or regions, plus rows they created. An ordinary tenant sees
 * rows under the tenant's organizations or regions, rows with the tenant's id, and rows of users
 * listed on the tenant; the super tenant sees everything. wrapperLeftJoinMapper and
 * wrapperQueryMapper test the same configured range and list sizes, so each path condition has its
 * join.
 */
package com.garralin.jckj.biz.local.service;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.base.support.query.MPJQueryMapperUtil;
import com.garralin.jckj.biz.config.SsoConfig;
import com.garralin.jckj.biz.entity.BaseEntity;
import com.garralin.jckj.biz.entity.SaasEntity;
import com.garralin.jckj.biz.entity.SysBizManage;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysRegion;
import com.garralin.jckj.biz.entity.SysTenant;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserLimit;
import com.garralin.jckj.biz.entity.SysUserOrganization;
import com.garralin.jckj.biz.entity.SysUserRegion;
import com.garralin.jckj.biz.enums.TenantUserRangeEnum;
import com.garralin.jckj.biz.mapper.SysUserLimitMapper;
import com.garralin.jckj.biz.service.dev.base.IUserLimitService;
import com.garralin.jckj.biz.util.BizManageUtil;
import com.garralin.jckj.biz.util.LoginUtil;
import com.garralin.jckj.biz.util.PhoneNumberUtil;
import com.garralin.jckj.biz.util.TenantUtil;
import com.garralin.sso.client.enums.RoleLevelEnum;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.CommonLoginUserUtil;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("localUserLimitService")
public class LocalUserLimitServiceImpl extends MPJBaseServiceImpl<SysUserLimitMapper, SysUserLimit> implements IUserLimitService {
    /**
     * Supplies the configured tenant user range that decides whether organization joins, region
     * joins, both or neither are used.
     */
    @Autowired
    SsoConfig ssoConfig;
    /**
     * Reports whether phone numbers are stored encrypted and produces the encrypted form of a
     * number.
     */
    @Autowired
    PhoneNumberUtil phoneNumberUtil;

    @Override
    public IPage<SysUserLimit> queryPage(String filterParam, String sortParam, String username, String tel, int page, int size) {
        try {
            // The base wrapper is built from the filter and sort strings; all later conditions are
            // added to it with AND.
            MPJQueryMapperUtil<SysUserLimit> queryMapperUtil = new MPJQueryMapperUtil<>();
            //转换为加密手机号
            if(phoneNumberUtil.isTelEncrypt()){
                filterParam=phoneNumberUtil.convertPhoneNumberFilterParam(filterParam);
            }
            MPJLambdaWrapper<SysUserLimit> queryWrapper = queryMapperUtil.queryMapper(filterParam, sortParam, SysUserLimit.class);
            queryWrapper.selectAll(SysUserLimit.class);
            // These three columns are read through the alias "su", so they depend on the join
            // below being registered under that alias.
            queryWrapper.selectAs("su",SysUser::getName,SysUserLimit::getUsername);
            queryWrapper.selectAs("su",SysUser::getTel,SysUserLimit::getTel);
            queryWrapper.selectAs("su",SysUser::getEmail,SysUserLimit::getEmail);
            queryWrapper.leftJoin(SysUser.class, "su", SysUser::getId, SysUserLimit::getUserid);

            // The name is a substring match; wrapping it in and(...) keeps it grouped and AND-ed
            // with the parsed filter.
            if(StrUtil.isNotBlank(username)){
                queryWrapper.and(query->{
                    query.like(SysUser::getName,username);
                });
            }
            if(StrUtil.isNotBlank(tel)){
                // An encrypted number can only be compared whole, so with encryption on only a
                // full phone number matches; plain storage allows a substring match.
                if(phoneNumberUtil.isTelEncrypt()){
                    queryWrapper.and(query->{
                        query.eq(SysUser::getTelEncrypt,phoneNumberUtil.getEncryptPhoneNumber(tel));
                    });
                }else{
                    queryWrapper.and(query->{
                        query.like(SysUser::getTel,tel);
                    });
                }
            }

            //获取用户等级
            RoleLevelEnum roleLevelEnum=LoginUtil.getUserLevel();
            switch (roleLevelEnum){
                case bizAdmin:{
                    SsoUser ssoUser= CommonLoginUserUtil.getUser();
                    SysBizManage bizManage= BizManageUtil.getBizManage();
                    // With no managed business both lists are empty, so no organization or region
                    // join or condition is added and only the creator match below remains.
                    List<String> bizOrgIdPaths= ObjectUtil.isEmpty(bizManage)?Collections.emptyList():
                            bizManage.getOrganizations().stream().map(org->org.getIdpath()).collect(Collectors.toList());
                    List<String> bizRegionIdPaths= ObjectUtil.isEmpty(bizManage)?Collections.emptyList():
                            bizManage.getRegions().stream().map(region->region.getIdpath()).collect(Collectors.toList());
                    wrapperLeftJoinMapper(queryWrapper,bizOrgIdPaths,bizRegionIdPaths);
                    // The scope conditions are OR-ed inside one and(...) group, so together they
                    // form a single parenthesized clause next to the other filters.
                    queryWrapper.and(wrapper->{
                        wrapperQueryMapper(wrapper,bizOrgIdPaths,bizRegionIdPaths);
                        wrapper.or().eq(BaseEntity::getCreatorid,ssoUser.getId());
                        });
                    break;
                }
                default:{
                    if(TenantUtil.isSuperTenant()){
                        //超级租户可以查看所有
                    }else{
                        //租户按机构、行政区、租户及租户用户过滤
                        SysTenant tenant=TenantUtil.getTenant();
                        List<String> orgIdPaths= tenant.getOrganizations().stream().map(org->org.getIdpath()).collect(Collectors.toList());
                        List<String> regionIdPaths= tenant.getRegions().stream().map(region->region.getIdpath()).collect(Collectors.toList());
                        wrapperLeftJoinMapper(queryWrapper,orgIdPaths,regionIdPaths);
                        queryWrapper.and(wrapper->{
                            wrapperQueryMapper(wrapper,orgIdPaths,regionIdPaths);
                            wrapper.or().eq(SaasEntity::getTenantid,tenant.getId());
                            // The IN condition is left out when the tenant lists no users.
                            if(tenant.getUsers().size()>0){
                                wrapper.or().in(SysUser::getId,tenant.getUsers().stream().map(user->user.getId()).collect(Collectors.toList()));
                            }
                        });
                    }
                    break;
                }
            }

            // A user in several organizations or regions is joined once per link; each limit row appears once.
            queryWrapper.distinct();
            //查询总数以及分页查询
            Page<SysUserLimit> pageRequest = new Page<>(page, size);
            // Runs the count and the page query with the same wrapper; page and size go into Page
            // unchanged.
            return this.selectJoinListPage(pageRequest, SysUserLimit.class, queryWrapper);
        } catch (Exception e) {
            // Any failure in building or running the query reaches the caller as a
            // ServiceException.
            throw new ServiceException(e);
        }
    }

    /**
     * Adds user-organization and organization joins, or user-region and region joins, only when
     * the range uses them and the caller has paths of that kind. For example, with REGION_ORG, two
     * organization paths and no region paths, only the organization joins are added.
     */
    private void wrapperLeftJoinMapper(MPJLambdaWrapper<SysUserLimit> wrapper,List<String> orgIdPaths, List<String> regionIdPaths){
        // If the configured value matches no constant, neither branch runs and no join is added.
        TenantUserRangeEnum userRangeEnum=TenantUserRangeEnum.getEnumByValue(ssoConfig.getTenantUserRange());
        if((userRangeEnum== TenantUserRangeEnum.ORG||userRangeEnum== TenantUserRangeEnum.REGION_ORG)&&orgIdPaths.size()>0){
            wrapper.leftJoin(SysUserOrganization.class,SysUserOrganization::getUserid,SysUser::getId);
            wrapper.leftJoin(SysOrganization.class,SysOrganization::getId,SysUserOrganization::getOrgid);
        }
        if((userRangeEnum== TenantUserRangeEnum.REGION||userRangeEnum== TenantUserRangeEnum.REGION_ORG)&&regionIdPaths.size()>0){
            wrapper.leftJoin(SysUserRegion.class,SysUserRegion::getUserid,SysUser::getId);
            wrapper.leftJoin(SysRegion.class,SysRegion::getId,SysUserRegion::getRegionid);
        }
    }

    /**
     * Each id path becomes a prefix match (LIKE 'path%'), OR-ed with the others, so a path P
     * matches the node P itself and every node whose idpath starts with P. The guards repeat those
     * in wrapperLeftJoinMapper, so a condition is only added when its table was joined.
     */
    private void wrapperQueryMapper(MPJLambdaWrapper<SysUserLimit> wrapper,List<String> orgIdPaths, List<String> regionIdPaths){
        TenantUserRangeEnum userRangeEnum=TenantUserRangeEnum.getEnumByValue(ssoConfig.getTenantUserRange());
        if((userRangeEnum== TenantUserRangeEnum.ORG||userRangeEnum== TenantUserRangeEnum.REGION_ORG)&&orgIdPaths.size()>0){
            for(String orgIdPath:orgIdPaths){
                wrapper.or().likeRight(SysOrganization::getIdpath,orgIdPath);
            }
        }
        if((userRangeEnum== TenantUserRangeEnum.REGION||userRangeEnum== TenantUserRangeEnum.REGION_ORG)&&regionIdPaths.size()>0){
            for(String regionIdPath:regionIdPaths){
                wrapper.or().likeRight(SysRegion::getIdpath,regionIdPath);
            }
        }
    }
}
