/*
 * Builds a UserSyncDTO from the business-user and organization SDK services. It fetches
 * user-detail rows, where one user may appear in several rows (one per organization), and maps
 * them into system users, organizations, user-organization links and user-region links. Both
 * getUserInfo variants load the rows once and derive every list from that same list. The role list
 * is always empty. Every listing call requests only page 1 with a page size of 100000.
 */
package com.garralin.jckj.biz.gtdc.util;

import cn.hutool.core.util.StrUtil;

import com.garralin.jckj.base.enums.UserSysEnum;
import com.garralin.jckj.biz.dto.UserSyncDTO;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserOrganization;
import com.garralin.jckj.biz.entity.SysUserRegion;
import com.garralin.landteam.platform.business.BusinessRes3Sdk;
import com.garralin.landteam.platform.business.res3.api.orguser.reso.BusUserDetailPager;
import com.garralin.landteam.platform.business.res3.api.orguser.reso.BusUserDetailReso;
import com.garralin.landteam.platform.business.res3.api.orguser.reso.BusUserSearchReso;
import com.garralin.landteam.platform.organization.OrganizationRes3Sdk;
import com.garralin.landteam.platform.organization.res3.api.reso.OrganizationPager;
import com.garralin.landteam.platform.organization.res3.api.reso.OrganizationReso;
import com.garralin.landteam.platform.organization.res3.api.reso.OrganizationSearchReso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class GtdcUserUtil {

    private static final Logger log = LoggerFactory.getLogger(GtdcUserUtil.class);

    /**
     * Full sync. The empty user name means getAllBusUserDetail applies no user-name filter, and
     * organizations come from the complete organization listing rather than from the users'
     * orgIds.
     */
    public UserSyncDTO getUserInfo(){
        List<BusUserDetailReso> busUserDetailResos = getAllBusUserDetail("");

        UserSyncDTO userSyncDTO = new UserSyncDTO();

        userSyncDTO.setOrgs(getSysOrganizations());
        userSyncDTO.setUsers(getSysUsers(busUserDetailResos));
        userSyncDTO.setUserOrgs(getAllSysUserOrganization(busUserDetailResos));
        userSyncDTO.setUserRoles(new ArrayList<>());
        userSyncDTO.setUserRegions(getAllSysUserRegions(busUserDetailResos));
        return userSyncDTO;
    }

    /**
     * Single-user sync. Organizations are looked up from each row's orgId, with no de-duplication,
     * so an organization shared by two rows is fetched and added twice.
     */
    public UserSyncDTO getUserInfo(String userName){
        List<BusUserDetailReso> busUserDetailResos = getAllBusUserDetail(userName);

        UserSyncDTO userSyncDTO = new UserSyncDTO();

        userSyncDTO.setOrgs(getSysOrganizations(busUserDetailResos.stream().map(f->f.getOrgId()).collect(Collectors.toList())));
        userSyncDTO.setUsers(getSysUsers(busUserDetailResos));
        userSyncDTO.setUserOrgs(getAllSysUserOrganization(busUserDetailResos));
        userSyncDTO.setUserRoles(new ArrayList<>());
        userSyncDTO.setUserRegions(getAllSysUserRegions(busUserDetailResos));
        return userSyncDTO;
    }

    /**
     * Runs an empty search, so nothing is filtered, and returns the raw first page of up to 100000
     * rows.
     */
    private List<BusUserDetailReso> getAllBusUserDetail(){
        BusUserSearchReso busUserSearchReso = new BusUserSearchReso();
        BusUserDetailPager busUserDetailPager = BusinessRes3Sdk.getOrgUserSelectRes3Service().listOrganizationAndBusUserPage(busUserSearchReso, 1, 100000);
        return  busUserDetailPager.getList();
    }

    /**
     * Returns the first SysUser built from the exact-match rows, or null when nothing matches. A
     * blank userName applies no filter, so in that case it returns the first user of the full
     * listing.
     */
    public SysUser getSysUser(String userName){
        List<BusUserDetailReso> busUserDetailResos = getAllBusUserDetail(userName);
        List<SysUser> sysUsers = getSysUsers(busUserDetailResos);
        return ((sysUsers!=null&&sysUsers.size()!=0)?sysUsers.get(0):null);
    }

    /**
     * Sets the user name on the search only when it is not blank, so null, empty or whitespace
     * input lists all users.
     */
    private List<BusUserDetailReso> getAllBusUserDetail(String userName){
        BusUserSearchReso busUserSearchReso = new BusUserSearchReso();
        if(StrUtil.isNotBlank(userName)) {
            busUserSearchReso.setUserName(userName);
        }
        BusUserDetailPager busUserDetailPager = BusinessRes3Sdk.getOrgUserSelectRes3Service().listOrganizationAndBusUserPage(busUserSearchReso, 1, 100000);
        if(StrUtil.isNotBlank(userName)) {
            // the search may match partially, keep exact user name matches only
            return busUserDetailPager.getList().stream().filter(f -> f.getUserName().equals(userName)).collect(Collectors.toList());
        }else{
            // A blank name skips filtering, which would otherwise compare every user name against
            // the blank value.
            return  busUserDetailPager.getList();
        }
    }

    /**
     * Builds one SysUser per distinct midUserId, and the first row for an id wins. For example,
     * rows (u1,orgA), (u1,orgB), (u2,orgA) yield two users, u1 and u2. The map is used only as a
     * seen-set, with the key stored as its own value.
     */
    private List<SysUser> getSysUsers(List<BusUserDetailReso> busUserDetailResos) {
        List<SysUser> list = new ArrayList<>();
        Map<String, String> userIds = new HashMap<>();
        for (BusUserDetailReso busUserDetailReso : busUserDetailResos) {
            if (userIds.containsKey(busUserDetailReso.getMidUserId())) {
                continue;
            } else {
                userIds.put(busUserDetailReso.getMidUserId(), busUserDetailReso.getMidUserId());
            }

            SysUser sysUser = new SysUser();

            sysUser.setId(busUserDetailReso.getMidUserId());
            sysUser.setName(busUserDetailReso.getUserName());
            sysUser.setAname(busUserDetailReso.getRealName());
            sysUser.setTel(busUserDetailReso.getPhone());
            // The source has a single phone, so it fills both the tel and worktel fields.
            sysUser.setWorktel(busUserDetailReso.getPhone());
            sysUser.setEmail(busUserDetailReso.getEmail());
            // The fields from here on get fixed defaults rather than source data. Both timestamps
            // are the time of this conversion, not the source user's dates.
            sysUser.setBh("");
            sysUser.setZhiwu("");
            sysUser.setGanwei("0");
            sysUser.setZhiji("0");
            sysUser.setZhicheng("0");
            sysUser.setSex(0);
            sysUser.setWorktype("0");
            sysUser.setAddress("");
            sysUser.setStatus((short) 0);
            sysUser.setCreatetime(new Date());
            sysUser.setUpdatetime(new Date());
            sysUser.setParams("");
            sysUser.setSource(UserSysEnum.GTDJ.value);
            sysUser.setImgid(null);
            sysUser.setCatalog(3);
            list.add(sysUser);
        }
        return list;
    }

    /**
     * Makes one remote lookup per id, in list order, so the result has the same length and order
     * as ids.
     */
    private List<SysOrganization> getSysOrganizations(List<String> ids){
        List<SysOrganization> organizations = new ArrayList<>();
        for (String id:ids){
            OrganizationReso organizationReso = OrganizationRes3Sdk.getOrganizationSelectRes3Service().searchOrganizationById(id);
            organizations.add(praseSysOrganization(organizationReso));
        }
        return organizations;
    }

    /**
     * Converts a single organization. The org name fills both name and aname, and the path becomes
     * allname.
     */
    private SysOrganization praseSysOrganization(OrganizationReso organizationReso){
        SysOrganization sysOrganization = new SysOrganization();
        sysOrganization.setId(organizationReso.getOrgId());
        sysOrganization.setName(organizationReso.getOrgName());
        sysOrganization.setAname(organizationReso.getOrgName());
        String pid = organizationReso.getOrgPid();
        // A blank parent id marks a top-level organization and is replaced by "-1".
        if(StrUtil.isBlank(pid)){
            pid = "-1";
        }
        sysOrganization.setPid(pid);
        sysOrganization.setSort(organizationReso.getSeq());
        sysOrganization.setAllname(organizationReso.getPath());
        // Levels are shifted by one. For example, a source level 0 is stored as 1.
        sysOrganization.setLevel(organizationReso.getLevel() + 1);
        sysOrganization.setSource(UserSysEnum.GTDJ.value);
        return sysOrganization;
    }

    /**
     * Lists all organizations with an empty search criteria object and converts each one. Unlike
     * the id-based overload, it makes a single paged call instead of one call per id.
     */
    private List<SysOrganization> getSysOrganizations(){
        OrganizationPager organizationPager = OrganizationRes3Sdk.getOrganizationSelectRes3Service().searchOrganizationPage(new OrganizationSearchReso(), 1,100000);
        List<SysOrganization> organizations = new ArrayList<>();
        for (OrganizationReso organizationReso : organizationPager.getList()){
            organizations.add(praseSysOrganization(organizationReso));
        }
        return organizations;
    }

    /**
     * Creates one link per row, without de-duplication. The id is midUserId and orgId joined by an
     * underscore, for example "u1_orgA".
     */
    private List<SysUserOrganization> getAllSysUserOrganization(List<BusUserDetailReso> busUserDetailResos){
        List<SysUserOrganization> userOrgs = new ArrayList<>();
        for(BusUserDetailReso busUserDetailReso : busUserDetailResos){
            SysUserOrganization userOrg = new SysUserOrganization();
            userOrg.setId(busUserDetailReso.getMidUserId() + "_" + busUserDetailReso.getOrgId());
            userOrg.setUserid(busUserDetailReso.getMidUserId());
            userOrg.setOrgid(busUserDetailReso.getOrgId());
            userOrgs.add(userOrg);
        }
        return userOrgs;
    }

    /**
     * Creates one region entry per row. A user with two organization rows therefore gets two
     * entries, even when both carry the same region code.
     */
    private List<SysUserRegion> getAllSysUserRegions(List<BusUserDetailReso> busUserDetailResos){
        List<SysUserRegion> regions = new ArrayList<>();
        for(BusUserDetailReso busUserDetailReso : busUserDetailResos){
            SysUserRegion sysUserRegion = new SysUserRegion();
            sysUserRegion.setRegioncode(busUserDetailReso.getRegionCode());
            sysUserRegion.setUserid(busUserDetailReso.getMidUserId());
            regions.add(sysUserRegion);
        }
        return regions;
    }

}
