package com.garralin.landteam.platform.business;

import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.util.StrUtil;

import com.garralin.landteam.platform.business.res3.api.orguser.reso.BusUserDetailPager;
import com.garralin.landteam.platform.business.res3.api.orguser.reso.BusUserDetailReso;
import com.garralin.landteam.platform.business.res3.api.orguser.reso.BusUserSearchReso;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-in for the business resource SDK's user-organization search (see BusinessRes3Sdk): one row per user and
 * organization, users whose name contains the searched user name (which the directory then knows) or real name.
 */
public class OrgUserSelectRes3Service {

    /**
     * @param page from 1
     */
    public BusUserDetailPager listOrganizationAndBusUserPage(BusUserSearchReso search, int page, int size) {
        if (StrUtil.isNotBlank(search.getUserName())) {
            BusinessRes3Sdk.USER_NAMES.add(search.getUserName());
        }
        String name = StrUtil.blankToDefault(search.getUserName(), StrUtil.nullToEmpty(search.getRealName()));
        List<BusUserDetailReso> rows = BusinessRes3Sdk.USER_NAMES.stream().filter(n -> n.contains(name)).sorted()
                .map(n -> new BusUserDetailReso(n, n, n, null, null, BusinessRes3Sdk.ORG_ID, BusinessRes3Sdk.REGION_CODE))
                .collect(Collectors.toList());
        return new BusUserDetailPager(ListUtil.page(page - 1, size, rows), rows.size());
    }
}
