/*
 * Records which users act as business managers and what scope each one manages. Scope is stored as
 * UserManageRange rows, each holding a user id, a numeric manage type and one value. User level
 * flags are written on SysUser rows through the user mapper. Range rows are replaced one type at a
 * time, read back per user, and expanded into organization id sets, an organization tree or system
 * lists. The paged and batch user queries share buildBizManagerRange, which groups a user's rows
 * by type and turns each value into display names through the region, organization, role and
 * system services.
 */
package com.garralin.jckj.biz.service.sys.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.conditions.query.LambdaQueryChainWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.jckj.base.support.query.MPJQueryMapperUtil;
import com.garralin.jckj.biz.constatn.ManagerType;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysRegion;
import com.garralin.jckj.biz.entity.SysRole;
import com.garralin.jckj.biz.entity.SysSystem;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.UserManageRange;
import com.garralin.jckj.biz.mapper.SysOrganizationMapper;
import com.garralin.jckj.biz.mapper.SysUserMapper;
import com.garralin.jckj.biz.mapper.UserManageRangeMapper;
import com.garralin.jckj.biz.service.dev.unity.IUnityOrganizationService;
import com.garralin.jckj.biz.service.sys.SysRegionService;
import com.garralin.jckj.biz.service.sys.SysRoleService;
import com.garralin.jckj.biz.service.sys.SystemService;
import com.garralin.jckj.biz.service.sys.UserManageRangeService;
import com.garralin.jckj.biz.vo.UserManageVO;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The class-level annotation runs each public method in a Spring transaction, so the
 * delete-then-insert steps below belong to one unit of work.
 */
@Service
@Transactional
public class UserManageRangeServiceImpl extends ServiceImpl<UserManageRangeMapper, UserManageRange> implements UserManageRangeService {

    @Autowired
    private SysUserMapper sysUserMapper;

    @Autowired
    private SysRegionService sysRegionService;

    @Autowired
    private IUnityOrganizationService organizationService;

    @Autowired
    private SysRoleService sysRoleService;

    /**
     * Supplies the parent-chain and organization-list queries used to expand managed organization
     * ids.
     */
    @Autowired
    private SysOrganizationMapper sysOrganizationMapper;

    @Autowired
    private SystemService nsSystemService;


    @Override
    public void addBizManager(String userids) {
        // userids is a comma-separated id string, so "a,b" selects two users. Ids with no matching
        // row are simply absent from the result and are skipped.
        List<SysUser> sysUsers = sysUserMapper.selectBatchIds(Arrays.asList(userids.split(",")));
        sysUsers.forEach(f -> {
            // Users at level 0 are left untouched. Any other level is set to 1, and only those
            // rows are written back.
            if(f.getUserlevel() != 0) {
                f.setUserlevel(1);
                sysUserMapper.updateById(f);
            }
        });
    }

    @Override
    public void delBizManager(String userids) {
        List<SysUser> sysUsers = sysUserMapper.selectBatchIds(Arrays.asList(userids.split(",")));
        sysUsers.forEach(f -> {
            // Every found user is set to level 2 whatever their current level.
            f.setUserlevel(2);
            sysUserMapper.updateById(f);

            // All range rows of every type are deleted for the user, so a later addBizManager
            // starts from an empty scope.
            remove(new LambdaQueryWrapper<UserManageRange>().eq(UserManageRange::getUserid, f.getId()));
        });
    }

    @Override
    public IPage<UserManageVO> queryBizManagerPage(String filterParam, Integer page, Integer size) throws Exception {
        IPage<UserManageVO> resultPage = new Page<>();
        //1、查询系统管理员
        MPJQueryMapperUtil<SysUser> qmu = new MPJQueryMapperUtil<SysUser>();
        // The user filter is built from filterParam by the query helper, and the newest updates
        // are listed first.
        MPJLambdaWrapper<SysUser> queryWrapper = qmu.queryMapper(filterParam, SysUser.class);
        queryWrapper.orderByDesc(SysUser::getUpdatetime);

        // MyBatis-Plus pages are 1-based, so page 1 with size 10 returns the first ten users, and
        // the count query fills the total.
        Page<SysUser> pages = new Page<SysUser>(page, size);
        IPage<SysUser> pageUsers = sysUserMapper.selectPage(pages, queryWrapper);

        List<SysUser> users = pageUsers.getRecords();
        // An empty page returns a fresh Page with no records, and the range query and name lookups
        // are skipped.
        if(users.size() == 0) {
            return resultPage;
        }

        //2.查询管辖范围
        List<String> userIds = users.stream().map(SysUser::getId).collect(Collectors.toList());
        // Ranges for the whole page are loaded in one query and then split per user in memory,
        // rather than queried per user.
        List<UserManageRange> ranges = lambdaQuery().in(UserManageRange::getUserid, userIds).list();

        List<UserManageVO> userManageVOS = users.stream().map(user -> {
            List<UserManageRange> userRanges = ranges.stream().filter(f -> user.getId().equals(f.getUserid())).collect(Collectors.toList());
            // The VO name comes from aname and the account from name. A user with no range rows
            // keeps only these three fields.
            UserManageVO userManageVO = UserManageVO.builder().userid(user.getId()).name(user.getAname()).account(user.getName()).build();
            buildBizManagerRange(userManageVO, userRanges);

            return userManageVO;
        }).collect(Collectors.toList());

        resultPage.setRecords(userManageVOS);
        // The total is taken from the user page, so it counts every matching user, whether or not
        // they have ranges.
        resultPage.setTotal(pageUsers.getTotal());

        return resultPage;
    }

    @Override
    public List<UserManageVO> queryUserManage(List<String> userIds) {
        // Results follow the order of selectBatchIds, not the order of userIds. Ids without a user
        // row produce no entry.
        List<UserManageRange> ranges = lambdaQuery().in(UserManageRange::getUserid, userIds).list();
        List<SysUser> users = sysUserMapper.selectBatchIds(userIds);

        return users.stream().map(user -> {
            List<UserManageRange> userRanges = ranges.stream().filter(f -> user.getId().equals(f.getUserid())).collect(Collectors.toList());
            UserManageVO userManageVO = UserManageVO.builder().userid(user.getId()).name(user.getAname()).account(user.getName()).build();
            buildBizManagerRange(userManageVO, userRanges);

            return userManageVO;
        }).collect(Collectors.toList());
    }

    @Override
    public void updateManage(String userid, Integer type, String values) {
        LambdaQueryWrapper<UserManageRange> lambdaQueryWrapper = Wrappers.lambdaQuery();
        lambdaQueryWrapper.eq(UserManageRange::getUserid, userid)
                .eq(UserManageRange::getManageType, type);
        // All of the user's existing rows of this type are deleted before the insert, so the call
        // replaces the scope for that type rather than adding to it.
        remove(lambdaQueryWrapper);

        // A null or blank values string just clears the type. Otherwise "r1,r2" with type 1 saves
        // two rows, and repeated values are saved as repeated rows.
        if(StrUtil.isNotBlank(values)) {
            List<UserManageRange> ranges = Arrays.asList(values.split(",")).stream().map(value -> {
                return UserManageRange.builder().userid(userid).manageType(type).manageValue(value).build();
            }).collect(Collectors.toList());

            saveBatch(ranges);
        }
    }

    @Override
    public List<UserManageRange> queryManage(String userid, Integer type) {
        return lambdaQuery().eq(UserManageRange::getUserid, userid)
                .eq(UserManageRange::getManageType, type).list();
    }

    @Override
    public List<String> queryAllManageOrgs(String userid) {
        // Type 2 rows hold organization ids.
        List<UserManageRange> orgs = lambdaQuery().eq(UserManageRange::getUserid, userid)
                .eq(UserManageRange::getManageType, 2).list();
        if(orgs.size() == 0) {
            return new ArrayList<>();
        }

        Set<String> resultSet = new HashSet<>();
        orgs.forEach(org -> {
            // The HashSet merges the lists returned for each managed organization, so overlapping
            // ranges give each id once, in no fixed order.
            List<SysOrganization> children = sysOrganizationMapper.getOrgListById(org.getManageValue());
            resultSet.addAll(children.stream().map(SysOrganization::getId).collect(Collectors.toList()));
        });

        return new ArrayList<>(resultSet);
    }

    @Override
    public List<SysOrganization> queryOrgTree(String userid) {
        //查询用户的orgs
        List<UserManageRange> orgRanges = lambdaQuery().eq(UserManageRange::getUserid, userid)
                .eq(UserManageRange::getManageType, 2).list();
        if(orgRanges.size() == 0) {
            return new ArrayList<>();
        }

        List<SysOrganization> orgs = new ArrayList<>();

        // Each managed organization adds its parent chain as non-editable and the mapper's list
        // for its id as editable.
        for (UserManageRange org:orgRanges) {
            //查询上级机构
            List<SysOrganization> parents = sysOrganizationMapper.getAllParentOrg(org.getManageValue());
            parents.forEach(f -> {
                // A parent already in the list is not added again and keeps its current flag. An
                // organization made editable by an earlier range therefore stays editable.
                Optional<SysOrganization> opt = orgs.stream().filter(m -> m.getId().equals(f.getId())).findAny();
                if (!opt.isPresent()) {
                    f.setEditable(false);

                    orgs.add(f);
                }
            });

            //查询下级机构
            List<SysOrganization> children = sysOrganizationMapper.getOrgListById(org.getManageValue());
            children.forEach(f -> {
                boolean exist = false;
                for(SysOrganization m:orgs) {
                    // An entry added earlier as a read-only parent is switched to editable.
                    // Editable wins whatever order the ranges come in.
                    if (f.getId().equals(m.getId())) {
                        m.setEditable(true);

                        exist = true;
                        break;
                    }
                }

                if(!exist) {
                    f.setEditable(true);

                    orgs.add(f);
                }
            });
        }

        // Users are bound only to the editable organizations, and their bound users are then
        // copied onto the matching entries of the full list by id.
        List<SysOrganization> editableOrgs = orgs.stream().filter(f -> Boolean.TRUE.equals(f.getEditable())).collect(Collectors.toList());
        organizationService.bindUsersToOrg(editableOrgs);
        editableOrgs.forEach(f -> {
            for(SysOrganization org:orgs) {
                if (org.getId().equals(f.getId())) {
                    org.setBindUsers(f.getBindUsers());
                    break;
                }
            }
        });

        // The flat list, with parents and managed organizations mixed, is assembled into a tree by
        // the organization service.
        return organizationService.constructTree(orgs);
    }

    @Override
    public List<SysSystem> querySystem(String userid) {
        List<UserManageRange> userManageRanges = super.list(Wrappers.lambdaQuery(UserManageRange.class)
                .eq(UserManageRange::getUserid, userid)
                .eq(UserManageRange::getManageType, ManagerType.appliaction.getValue()));
        if(userManageRanges.size() == 0) {
            return new ArrayList<>();
        }

        List<String> appIdList = new ArrayList<>();
        List<String> appIds = userManageRanges.stream().map(UserManageRange::getManageValue).collect(Collectors.toList());
        // A stored value may itself hold several comma-separated ids, so rows "a,b" and "c" give
        // [a, b, c].
        appIds.forEach(f -> appIdList.addAll(Arrays.asList(f.split(","))));

        // Only ids that match an existing system come back.
        return nsSystemService.listByIds(appIdList);
    }

    private void buildBizManagerRange(UserManageVO userManageVO, List<UserManageRange> ranges) {
        // Rows are grouped by manage type, so one user with two region rows and one role row
        // yields two groups.
        Map<Integer, List<UserManageRange>> groups = ranges.stream().collect(Collectors.groupingBy(UserManageRange::getManageType));
        groups.keySet().forEach(type -> {
            List<String> typeValues = groups.get(type).stream().map(UserManageRange::getManageValue).collect(Collectors.toList());
            // Types 1, 2, 3 and 5 fill regions, organizations, roles and applications. Any other
            // type is ignored.
            switch (type) {
                case 1:
                    userManageVO.setRegions(typeValues);

                    // A failure in the region lookup is caught and printed. The region ids stay
                    // set, but regionNames is left unset.
                    try {
                        List<SysRegion> regions = sysRegionService.listByIds(typeValues);
                        regions.forEach(m -> {
                            // The full name joins the names of the region's parent chain with "/",
                            // in the order the service returns them, for example "Province/City".
                            m.setAllname(StrUtil.join("/", sysRegionService.queryAllParentRegion(m.getCode()).stream().map(SysRegion::getName).collect(Collectors.toList())));
                        });
                        // regionNames follows the order and count of listByIds, so ids with no
                        // region row drop out and the names may not line up with the regions list.
                        userManageVO.setRegionNames(regions.stream().map(SysRegion::getAllname).collect(Collectors.toList()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    //查询机构
                    userManageVO.setOrgs(typeValues);
                    // There is one name per organization id, in the same order as orgs, and an
                    // empty string where no parent chain is found.
                    userManageVO.setOrgNames(typeValues.stream().map(orgId -> {
                        List<SysOrganization> orgs = organizationService.queryAllParentOrg(orgId);
                        if(orgs.size() == 0) {
                            return "";
                        }

                        return StrUtil.join("/", orgs.stream().map(SysOrganization::getName).collect(Collectors.toList()));
                    }).collect(Collectors.toList()));
                    break;
                case 3:
                    //查询角色
                    userManageVO.setRoles(typeValues);
                    // Role names are built the same way as organization names, from the
                    // parent-role chain joined with "/", or an empty string when the chain is
                    // empty.
                    userManageVO.setRoleNames(typeValues.stream().map(roleId -> {
                        List<SysRole> roles = sysRoleService.queryAllParentRole(roleId);
                        if(roles.size() == 0) {
                            return "";
                        }

                        return StrUtil.join("/", roles.stream().map(SysRole::getName).collect(Collectors.toList()));
                    }).collect(Collectors.toList()));
                    break;
                case 5:
                    userManageVO.setAppIds(typeValues);
                    // Application names come from the systems that exist, so unknown ids give no
                    // name and appNames can be shorter than appIds.
                    List<SysSystem> apps = nsSystemService.listByIds(typeValues);
                    List<String> appNames = apps.stream().map(item -> item.getName()).collect(Collectors.toList());
                    userManageVO.setAppNames(appNames);
                    break;
                default:
                    break;
            }
        });
    }
}
