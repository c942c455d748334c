package com.garralin.landteam.platform.organization.res3.api;

import cn.hutool.core.collection.ListUtil;

import com.garralin.landteam.platform.organization.res3.api.reso.OrganizationPager;
import com.garralin.landteam.platform.organization.res3.api.reso.OrganizationReso;
import com.garralin.landteam.platform.organization.res3.api.reso.OrganizationSearchReso;

import java.util.List;

/**
 * Stand-in for the organization resource SDK's search. The platform has one organization, "gtdc" (where the
 * business SDK puts every user); asked by id, any organization answers as a root named by its id.
 */
public class OrganizationSelectRes3Service {

    public OrganizationReso searchOrganizationById(String orgId) {
        return new OrganizationReso(orgId, orgId, null, orgId, 1, 0);
    }

    /**
     * @param page from 1
     */
    public OrganizationPager searchOrganizationPage(OrganizationSearchReso search, int page, int size) {
        List<OrganizationReso> all = ListUtil.toList(searchOrganizationById("gtdc"));
        return new OrganizationPager(ListUtil.page(page - 1, size, all));
    }
}
